/*
 * Keeps offline-calling state in the "offline_calling" preferences file (on/off switch, last
 * detected country, residential country, pinless numbers, available countries) and builds the UI
 * entry points that use it. Contact header rows lead to checkOfflineCallingPrompt, which works out
 * the device's country, turns the feature off when that country differs from the stored one, and
 * then either opens OfflineCallingConfirmation or asks the user through an AlertDialog whose
 * buttons go to OfflineDialogListener. enableOfflineCalling stores the switch together with the
 * current location so the next prompt does not turn it straight back off. The companion holds the
 * static checks and the writers called from other classes.
 */
package com.melnerio.managers

import app.analytics.GtmUtils
import com.google.gson.Gson
import com.melnerio.R
import com.melnerio.model.ContactClass
import com.melnerio.model.ContactNumberClass
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.model.ResultAddPinlessNumber
import com.melnerio.ui.CallInfo
import com.melnerio.ui.OfflineCallingConfirmation
import com.melnerio.ui.SuggestOfflineCalling
import com.google.android.material.textfield.TextInputEditText
import logging.AppLogger
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import java.lang.reflect.InvocationTargetException
import javax.inject.Inject

/**
 * Holds the application context for work that needs no screen; methods that show UI take their own
 * Context or Activity.
 */
class ManageOfflineCalls @Inject constructor(
    @ApplicationContext private val appContext: Context,
    val analytics: GtmUtils,
    val logger: AppLogger
) {

    /** The countries offered for offline calling, as ApiCalls keeps them ("offline_calling"/"available_countries"). */
    val countries: Flow<Array<OfflineCallingCountry>> = flow {
        val saved = appContext.getSharedPreferences("offline_calling", Context.MODE_PRIVATE).getString("available_countries", null)
        // Gson returns null for a null string, so before any list is saved this emits an empty
        // array rather than null.
        emit(Gson().fromJson(saved, Array<OfflineCallingCountry>::class.java) ?: emptyArray())
    }

    fun inflateContactRow(userContacts: ArrayList<ContactClass>, parentView: ListView, activity: AppCompatActivity, cc: ContactClass): ViewGroup {
        val inflater = activity.layoutInflater
        val row = inflater.inflate(R.layout.inflate_contact_row, parentView, false) as ViewGroup
        // On the call-info screen the row's call-contact button is hidden.
        if (activity is CallInfo) {
            row.findViewById<TextView>(R.id.call_contact).visibility = View.GONE
        }

        // The row is attached as a footer only the first time; on later calls it is still filled
        // and returned but not attached, so the list keeps a single footer.
        if (parentView.footerViewsCount == 0) {
            parentView.addFooterView(row, null, false)
        }

        val contactName = row.findViewById<TextInputEditText>(R.id.et_contact_name)
        val contactLabel = row.findViewById<TextInputEditText>(R.id.et_contact_label)
        contactName.setText(cc.name)
        contactLabel.setText(cc.label)

        // Without telephony the whole dial section is hidden and the dial button gets no listener.
        if (!isPhoneCapable(activity)) {
            row.findViewById<RelativeLayout>(R.id.rl_dial).visibility = View.GONE
            return row
        }

        val btnDial = row.findViewById<TextView>(R.id.btn_dial)
        // Only here is the dial action wired; ContactRowListener gets the contact list, this
        // manager, the row and the activity.
        btnDial.setOnClickListener(ContactRowListener(userContacts, this, row, activity))

        return row
    }

    fun setOfflineCallingEnabled(context: Context, enabled: Boolean) {
        logger.writeLog(context, ManageOfflineCalls::class.java, "Change stats of offline calling: $enabled")
        context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
            .edit().putBoolean("enabled", enabled).apply()
    }

    fun checkOfflineCallingPrompt(context: Context, number: String?) {
        val prefs = context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
        // Defaults to an empty string, which never equals a detected code, so on a first run the
        // switch is turned off below.
        val currentLocation = prefs.getString("current_location", "")

        // Detect current country code
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The country is looked up in order: SIM ISO code, then for CDMA phones the home
        // operator's mobile country code and for other phones the network ISO code, then the
        // locale's country, and finally "us". At each step only a two-letter result is accepted.
        var simCountryCode: String? = tm.simCountryIso
        if (simCountryCode == null || simCountryCode.length != 2) {
            if (tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                simCountryCode = null
                // Map the mobile country code of the CDMA home operator to a country
                try {
                    // Any reflection failure leaves simCountryCode null, so the locale step
                    // further down takes over.
                    val systemPropertyClass = Class.forName("android.os.SystemProperties")
                    val getMethod = systemPropertyClass.getMethod("get", String::class.java)
                    // SystemProperties is not part of the public SDK, hence reflection; the static
                    // get ignores the receiver passed to invoke.
                    val homeOperator = getMethod.invoke(systemPropertyClass, "ro.cdma.home.operator.numeric") as String
                    if (homeOperator.length >= 3) {
                        // The first three digits are the mobile country code; for example a home
                        // operator of "310260" gives 310, which maps to "US".
                        val mcc = Integer.parseInt(homeOperator.substring(0, 3))
                        simCountryCode = when (mcc) {
                            204 -> "NL" // Netherlands
                            232 -> "AT" // Austria
                            247 -> "LV" // Latvia
                            255 -> "UA" // Ukraine
                            262 -> "DE" // Germany
                            330 -> "PR" // Puerto Rico
                            414 -> "MM" // Myanmar (Burma)
                            434 -> "UZ" // Uzbekistan
                            450 -> "KR" // South Korea
                            455 -> "MO" // Macao
                            460 -> "CN" // China
                            310, 311, 312, 316 -> "US" // USA
                            283 -> "AM" // Armenia
                            619 -> "SL" // Sierra Leone
                            634 -> "SD" // Sudan
                            else -> null
                        }
                    }
                } catch (e: ClassNotFoundException) {
                } catch (e: NoSuchMethodException) {
                } catch (e: IllegalAccessException) {
                } catch (e: InvocationTargetException) {
                } catch (e: NullPointerException) {
                }
            } else {
                // Non-CDMA phones use the country of the network they are registered on.
                simCountryCode = tm.networkCountryIso
            }
        }
        if (simCountryCode == null || simCountryCode.length != 2) {
            // The locale list exists from API 24; older releases read the single deprecated locale
            // field.
            val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales.get(0)
            } else {
                context.resources.configuration.locale
            }
            val androidCountryCode = locale.country
            simCountryCode = if (androidCountryCode != null && androidCountryCode.length == 2) {
                androidCountryCode
            } else {
                "us"
            }
        }

        // If country changed, disable offline calling. The detected codes come in either case.
        if (!simCountryCode.equals(currentLocation, ignoreCase = true)) {
            // Example: a SIM code "de" with "DE" stored counts as the same country and leaves the
            // switch alone, while "fr" turns it off before the check below.
            setOfflineCallingEnabled(context, false)
        }

        // Qualified with the class name so the companion's stored switch is read; an unqualified
        // call here would resolve to the member of the same name, which only checks phone
        // capability.
        val isEnabled = ManageOfflineCalls.isOfflineCallingEnabled(context)

        if (isEnabled) {
            val callIntent = Intent(context, OfflineCallingConfirmation::class.java).apply {
                putExtra("number", number)
            }
            // A suggestion screen is finished first so that it does not stay behind the
            // confirmation screen.
            if (context is SuggestOfflineCalling) context.finish()
            context.startActivity(callIntent)
        } else {
            // The switch is off here, either never turned on or just turned off by a country
            // change, so the user is asked; the positive button is action 0 and the negative
            // action 1 of OfflineDialogListener.
            analytics.logEvent(context, "oc_ask_enable")
            AlertDialog.Builder(context).apply {
                setMessage(context.getString(R.string.want_to_enable_offline_calling))
                setPositiveButton(context.getString(R.string.enable), OfflineDialogListener(0, context, this@ManageOfflineCalls))
                setNegativeButton(context.getString(R.string.no_thanks), OfflineDialogListener(1, context, this@ManageOfflineCalls))
                create().show()
            }
        }
    }

    /**
     * Also keeps the country the device is in as "current_location", so that the next offline
     * call does not find the country changed and switch the feature off again.
     */
    fun enableOfflineCalling() {
        setOfflineCallingEnabled(appContext, true)
        appContext.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
            .edit().putString("current_location", ManageCountries(appContext).getCurrentLocation(appContext)).apply()
    }

    fun disableOfflineCalling() {
        // Only the switch is cleared; the stored location, residential country and pinless numbers
        // stay.
        setOfflineCallingEnabled(appContext, false)
    }

    /** The residential country saved for offline calling, null before one is chosen. */
    fun getOfflineCountry(): OfflineCallingCountry? {
        val saved = appContext.getSharedPreferences("offline_calling", Context.MODE_PRIVATE).getString("residential_country", null)
        return Gson().fromJson(saved, OfflineCallingCountry::class.java)
    }

    /** Offline calls need a phone that can call and a build that offers them. */
    fun isOfflineCallingAvailable(context: Context): Boolean =
        context.resources.getBoolean(R.bool.offline_calls) && isPhoneCapable(context)

    /**
     * Whether offline calling can be used on this device at all, switched on or not: MainActivity
     * loads the offline-calling countries and pinless numbers then. The user's switch is the
     * companion's isOfflineCallingEnabled.
     */
    @JvmName("isOfflineCallingUsable")
    fun isOfflineCallingEnabled(context: Context): Boolean = isPhoneCapable(context)

    /** Offers to place the call through an access number instead (SuggestOfflineCalling). */
    fun suggestMakeOfflineCall(context: Context, number: String?) {
        // The number may be null and is passed on unchanged as the "number" extra.
        context.startActivity(Intent(context, SuggestOfflineCalling::class.java).putExtra("number", number))
    }

    /**
     * The contact screen's list header: one "call offline" row for each of the contact's numbers
     * while offline calling is available and on. ContactInfo adds its speed-dial rows to it.
     */
    fun createOfflineCallsHeader(numbers: ArrayList<ContactNumberClass>, listView: ListView, activity: Activity, contactId: Long?): ViewGroup {
        val header = LinearLayout(activity)
        header.orientation = LinearLayout.VERTICAL
        // Rows need both the build flag with a phone and the user's switch; otherwise the header
        // stays empty but is still attached.
        if (isOfflineCallingAvailable(activity) && ManageOfflineCalls.isOfflineCallingEnabled(activity)) {
            for (contactNumber in numbers) {
                val row = activity.layoutInflater.inflate(android.R.layout.simple_list_item_1, header, false) as TextView
                // Shows the formatted number when the contact has one, else the raw number; the
                // click always passes the raw number.
                row.text = activity.getString(R.string.oc_call_offline_number, contactNumber.displayNumber ?: contactNumber.number)
                row.setOnClickListener { checkOfflineCallingPrompt(activity, contactNumber.number) }
                header.addView(row)
            }
            logger.writeLog(activity, ManageOfflineCalls::class.java, "Offline call rows for contact $contactId: ${numbers.size}")
        }
        // Added as a non-selectable header, so taps on the header container itself are not
        // reported as list item clicks.
        listView.addHeaderView(header, null, false)
        return header
    }

    /** Opens the system's network settings. */
    fun seeAdvancedSettings(context: Context) {
        context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }

    companion object {
        @JvmStatic
        fun savePinlessNumbers(numbers: Array<String>, context: Context) {
            // Stores the whole list as one JSON array, replacing any earlier list.
            val json = Gson().toJson(numbers)
            context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
                .edit().putString("pinless_numbers", json).apply()
        }

        @JvmStatic
        fun saveResidentialCountry(country: OfflineCallingCountry, context: Context) {
            val json = Gson().toJson(country)
            context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
                .edit().putString("residential_country", json).apply()
        }

        @JvmStatic
        fun updatePinlessList(addResult: ResultAddPinlessNumber?, context: Context) {
            if (addResult == null) {
                // Toasts are posted to the main dispatcher, so this can be called from a
                // background thread.
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(context, R.string.internal_error, Toast.LENGTH_LONG).show()
                }
            } else if (addResult.status == "failed" && addResult.error != null) {
                CoroutineScope(Dispatchers.Main).launch {
                    Toast.makeText(context, addResult.error, Toast.LENGTH_LONG).show()
                }
            } else if (addResult.status == "successful" && addResult.pinlessNumbers != null) {
                // Only a successful result with a list replaces the saved numbers; other
                // combinations, such as "failed" without an error text or "successful" without
                // numbers, change nothing and show nothing.
                savePinlessNumbers(addResult.pinlessNumbers!!, context)
            }
        }

        // Static helpers for context checking (Phone availability)
        @JvmStatic
        fun isPhoneCapable(context: Context): Boolean {
            // Both the system telephony feature and the build's resource flag must be true.
            if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) return false
            return context.resources.getBoolean(R.bool.kcita_is_phone_available)
        }

        @JvmStatic
        fun isOfflineCallingEnabled(context: Context): Boolean {
            // Defaults to false, so the feature stays off until enabled.
            return context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
                .getBoolean("enabled", false)
        }
    }
}
