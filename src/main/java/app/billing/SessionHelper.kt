/*
 * Gathers session, calling and device helpers for the app. Session state lives in the "settings"
 * SharedPreferences file (session token, customer and store ids, PIN flag, billing info, pending
 * order), and several methods read keys that others write. For example, logOut empties
 * session_token, which getSessionToken, canSendSms and validateSessionToken then treat as logged
 * out. validateSessionToken and getCustomerSessionId call logOut themselves when required values
 * are missing, and logOut clears session data before it opens StartUp or Login. placeCall checks
 * the network, SIP registration and the call state held in MainActivity's static fields before it
 * starts the call screen.
 */
package app.billing

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import app.analytics.GtmUtils
import app.sip.queryInAppPurchases
import app.sip.queryPurchases
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnerio.R
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.managers.ManageUI
import com.melnerio.model.BillingInfo
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.tools.BaseClass
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.Login
import com.melnerio.ui.MainActivity
import com.melnerio.ui.MicrophonePermission
import com.melnerio.ui.StartUp
import com.melnerio.ui.Welcome
import logging.AppLogger
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.text.Normalizer
import java.util.Date
import java.util.Locale
import javax.inject.Inject

/**
 * Built by Hilt, and appContext is the application context. logOut clears custom_messages through
 * appContext, while it reaches the other preference files through the context the caller passes.
 */
class SessionHelper @Inject constructor(
    @ApplicationContext val appContext: Context,
    private val baseClass: BaseClass,
    private val networkStatus: ConnectivityChecker,
    private val analyticsTracker: GtmUtils,
    private val numberManager: ManageNumbers,
    private val offlineCallManager: ManageOfflineCalls,
    logHandler: AppLogger,
    private val debugLogger: AppLogger,
    contacts: ManageContacts,
    private val uiManager: ManageUI,
) {
    /**
     * A CharsetEncoder keeps state between calls, so this one shared instance must not be used
     * from several threads at once.
     */
    val encoder = StandardCharsets.US_ASCII.newEncoder()

    /** The error layout ApiCalls inflates for the screen before it posts ErrorDialogTask. */
    @JvmField
    var errorView: View? = null

    /**
     * Reads the millis stored under "<cacheString>_date" in the preferences file named
     * cacheString. Any stored time earlier than now counts as expired. A missing key reads as 0
     * (the epoch), so a cache that was never dated always reports expired. Only a stored time at
     * or after the current instant reports fresh.
     */
    fun isCacheExpired(context: Context, cacheString: String): Boolean {
        val sharedPreferences = context.getSharedPreferences(cacheString, Context.MODE_PRIVATE)
        val cacheDate = sharedPreferences.getLong("${cacheString}_date", 0)
        // real date
        val nowMillis = System.currentTimeMillis()
        val todaysDate = Date(nowMillis)
        // date of cache
        val previousDate = Date(cacheDate)
        // Date of last cache is before today
        val isExpired = previousDate.before(todaysDate)
        if (isExpired) {
            debugLogger.log(context, SessionHelper::class.java, "Cache expired for: $cacheString" + "_date")
        }
        return previousDate.before(todaysDate)
    }

    /**
     * Builds the customer cookie as "S" + store id + "C" + customer id, so store "12" and customer
     * "345" give "S12C345". An empty store id triggers logOut, but the method still returns, and
     * then gives "SC345".
     */
    fun getCustomerSessionId(context: Context): String {
        val sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val customerId = sharedPreferences.getString("customer_id", "")
        // without a stored store id the user is logged out
        val storedStoreId = getStoredStoreId(context)
        if (storedStoreId.isNullOrEmpty()) {
            logOut(context)
        }
        val customerCookie = "S" + storedStoreId + "C" + customerId
        return customerCookie
    }

    fun checkInternetConnection(context: Context): Boolean {
        val isOnline = networkStatus.isOnline(context)
        if (!isOnline) {
            // The toast is posted on the main dispatcher, so this method can run on a background
            // thread. It returns false without waiting for the toast.
            CoroutineScope(Dispatchers.Main).launch {
                Toast.makeText(context, R.string.error_no_network_title, Toast.LENGTH_SHORT).show()
            }
            debugLogger.log(context, SessionHelper::class.java, "No internet connection")
            return false
        } else {
            return true
        }
    }

    /**
     * Ends the session. It resets MainActivity's static call state, clears the session preferences
     * and the cached billing and menu data, and logs an analytics event. It then opens StartUp, or
     * Login when StartUp is disabled.
     */
    fun logOut(context: Context) {
        MainActivity.loggedOut = true
        MainActivity.callDirection = 1
        MainActivity.speedDialState = 1
        Log.d("Useful", "logOut: LOGOUT CALLED in $context.")
        val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        settings.edit {
            // The previous token is kept under old_session_token before session_token is emptied.
            // getSessionToken, canSendSms and validateSessionToken read an empty session_token as
            // logged out.
            putString("old_session_token", settings.getString("session_token", ""))
            putString("session_token", "")
            putBoolean("has_pin", false)
            putBoolean("has_mr", false)
        }
        baseClass.sessionToken = null
        val apiPreferences = context.getSharedPreferences("api_preferences", Context.MODE_PRIVATE)
        apiPreferences.edit { putBoolean("sandbox", false) }
        context.getSharedPreferences("more_menu", Context.MODE_PRIVATE).edit { clear() }
        context.getSharedPreferences("customer_subscriptions", Context.MODE_PRIVATE).edit { clear() }
        clearBillingInfo(context)
        appContext.getSharedPreferences("custom_messages", Context.MODE_PRIVATE)
            .edit { clear() }
        analyticsTracker.logEvent(context, "AccountLogout")

        // Start StartUp or Login Activity
        var intent = Intent(context, StartUp::class.java)
        if (!isStartUpEnabled(context)) {
            intent = Intent(context, Login::class.java)
        }
        // CLEAR_TOP removes the activities that sit above an existing instance of the target in
        // the task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // An Activity caller is finished after the start, so it doesn't stay behind the new
        // screen.
        if (context is Activity) {
            context.startActivity(intent)
            context.finish()
        } else {
            // This assignment replaces CLEAR_TOP with NEW_TASK alone. Android requires NEW_TASK to
            // start an activity from a non-Activity context such as the application context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Starts an outgoing SIP call when the device is online, registered, not already in a call and
     * allowed to place one. Otherwise it shows a registration or offline dialog. It returns
     * silently when a call is in progress, calls are blocked or no SIP profile is loaded.
     */
    fun placeCall(context: Context, originalCalleeNumber: String?, source: String?) {
        if (networkStatus.isOnline(context)) {
            // Status 1 is the registered state, as the log line below says; any other value leads
            // to the failure dialog.
            if (MainActivity.registrationStatus == 1) {
                debugLogger.log(context, SessionHelper::class.java, "Sip client is registered on the server")
                //During incoming call if user make other outgoing call, its hanging up
                if (MainActivity.currentCall == null && MainActivity.canPlaceCall) {
                    val calleeNumber = numberManager.formatNumber(originalCalleeNumber)
                    // CHECK SIP PROFILE IS RETRIEVED BEFORE CALL IS PLACED.
                    if (MainActivity.sipProfile == null) {
                        return
                    }
                    // update call direction as it may have changed from incoming
                    MainActivity.callDirection = 1
                    // Set outgoing call
                    MainActivity.calledNumber = originalCalleeNumber!!
                    val info = baseClass.provisioningInfo!!
                    val sipDomain = info.domain
                    val sipTransport = info.transport
                    // A formatted number 123, domain d and transport tcp give
                    // "sip:123@d;transport=tcp". The unformatted number travels separately as the
                    // "number" extra.
                    val newUri = "sip:" + calleeNumber + "@" + sipDomain + ";transport=" + sipTransport
                    // With the microphone permission the call screen opens directly; without it
                    // the call routes through MicrophonePermission first.
                    val intent = if (hasAudioPermission(context)) {
                        Intent(context, InCallScreen::class.java)
                    } else {
                        Intent(context, MicrophonePermission::class.java)
                    }
                    intent.putExtra("buddyUri", newUri)
                    intent.putExtra("number", originalCalleeNumber)
                    intent.putExtra("source", source)
                    context.startActivity(intent)
                }
                return
            } else {
                // The cast needs context to be an Activity; any other Context throws
                // ClassCastException here.
                uiManager.customDialog(context as Activity, context.getString(R.string.error_reg_failed_title), context.getString(R.string.error_reg_failed_message), null, false, false, false, null, true)
                debugLogger.log(context, SessionHelper::class.java, "Connection to the server failed")
            }
        } else {
            val builder = AlertDialog.Builder(context)
            var title = context.getString(R.string.error_no_network_title)
            var message = context.getString(R.string.error_no_network_message)
            // When the phone can place calls without internet, the dialog suggests offline calling
            // instead and gains a "use" button that hands the number to ManageOfflineCalls. The
            // settings button is added in both cases.
            if (ManageOfflineCalls.isPhoneCapable(context)) {
                title = context.getString(R.string.use_offline_calling_title)
                message = context.getString(R.string.use_offline_calling_message)
                offlineCallManager.analytics.logEvent(context, "oc_nc_suggest_offline")
                val suggest = DialogInterface.OnClickListener { _, _ ->
                    offlineCallManager.suggestMakeOfflineCall(context, originalCalleeNumber)
                }
                builder.setPositiveButton(context.getString(R.string.use), suggest)
            }
            val openSettings = DialogInterface.OnClickListener { _, _ ->
                offlineCallManager.seeAdvancedSettings(context)
            }
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setNegativeButton(context.getString(R.string.settings_title), openSettings)
            builder.create().show()
            debugLogger.log(context, SessionHelper::class.java, "No internet connection")
        }
    }

    /**
     * A non-empty argument wins over the stored session_token, and the chosen token is set on
     * baseClass. With shouldCheckForPin, the account must also have has_pin set. On failure the
     * method logs out and returns null. For example, no argument, a stored "abc",
     * shouldCheckForPin true and has_pin false end in logOut.
     */
    fun validateSessionToken(
        context: Context,
        sessionToken: String?,
        shouldCheckForPin: Boolean
    ): String? {
        val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val finalToken = if (sessionToken != null && sessionToken.isNotEmpty()) {
            sessionToken
        } else {
            preferences.getString("session_token", "")
        }

        val hasPin = preferences.getBoolean("has_pin", false)
        val isValidPinCheck = !shouldCheckForPin || hasPin

        return if (finalToken != "" && isValidPinCheck) {
            baseClass.sessionToken = finalToken
            finalToken
        } else {
            logOut(context)
            null
        }
    }

    /** SMS go through the server, so they need a session. */
    fun canSendSms(context: Context): Boolean = !getSessionToken(context).isNullOrEmpty()

    /** Asks Play Billing for the purchases the account holds, through the screen's billing client. */
    fun checkPurchases(activity: Activity) {
        // Any other Activity type matches no branch and queries nothing. Welcome's query is a
        // suspend call, so it runs in a new main-thread coroutine.
        when (activity) {
            is MainActivity -> queryInAppPurchases(activity)
            is Welcome -> CoroutineScope(Dispatchers.Main).launch { activity.queryPurchases() }
        }
    }

    /** The OAuth client id of the sign-in provider; only Google sign-in takes one. */
    fun getClientId(context: Context, provider: String): String =
        if (provider == "google") context.getString(R.string.google_client_id) else ""

    /** Whether this build lets users create an account (StartUp) or only log in (Login). */
    fun hasAccount(context: Context): Boolean = context.resources.getBoolean(R.bool.has_create_account)

    /**
     * Returns "" when no customer id is stored.
     */
    fun getCustomerId(context: Context): String =
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("customer_id", "").toString()

    /**
     * Shows an error in the shared dialog layout of ManageUI. An empty title or message keeps the
     * layout's default; the negative button keeps its layout label.
     */
    fun showErrorDialog(activity: Activity, layout: ViewGroup, isCancelable: Boolean, icon: Int, title: String?, message: String?, positiveTitle: String?, negativeTitle: String?) {
        uiManager.customDialog(activity, title?.ifEmpty { null }, message?.ifEmpty { null }, icon, isCancelable = isCancelable, positiveButtonTitle = positiveTitle)
    }

    fun hasAudioPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED

    /**
     * These functions take the Context as an argument and use no injected fields, so they can be
     * called without a SessionHelper instance.
     */
    companion object {
        // Capitalizes every word; words are split on "-" when present, otherwise on spaces
        fun toTitleCase(input: String?): String {
            val titleCase = StringBuilder()
            if (input != null && input.isNotEmpty()) {
                var separator: String = " "
                // A single "-" anywhere makes "-" the only separator. So "new york-city" gives
                // "New york-City", with the space left inside a word.
                if (input.contains("-")) {
                    separator = "-"
                }
                var list = input.split(separator.toRegex())
                // Trailing empty pieces are dropped here. The loop skips inner empty pieces from
                // doubled separators, so "hello  world" gives "Hello World".
                list = list.dropLastWhile { it.isEmpty() }
                val words = list.toTypedArray<String>()
                for (word in words) {
                    if (word.isNotEmpty()) {
                        val firstLetter = word.get(0).toString().uppercase(Locale.getDefault())
                        // The separator is written only before the second and later words. No
                        // leading separator appears even when the input starts with one, so "-abc"
                        // gives "Abc".
                        if (titleCase.length > 0 || titleCase.isNotEmpty()) {
                            titleCase.append(separator)
                        }
                        titleCase.append(firstLetter)
                        // The rest of each word is lowercased, so "mARY" becomes "Mary"; both case
                        // changes follow the device's default locale.
                        titleCase.append(word.substring(1).lowercase(Locale.getDefault()))
                    }
                }
            }
            return titleCase.toString()
        }

        fun getAppName(context: Context): String {
            return context.resources.getString(R.string.app_name)
        }

        /**
         * Falls back to "0" on any exception and reports the exception to Crashlytics.
         */
        fun getAppVersionName(context: Context): String {
            var version: String
            try {
                val manager = context.packageManager
                val info = manager.getPackageInfo(context.packageName, 0)
                version = info.versionName.toString()
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(Exception("getAppVersionName error: $e"))
                version = "0"
            }
            return version
        }

        fun getUserAgent(context: Context): String {
            val app = context.getString(R.string.app_name)
            val version = getAppVersionName(context)
            val device = Build.MODEL
            val sdk = Build.VERSION.SDK_INT

            // Android/<app>/<version>/<device model>/<sdk level>
            val userAgent = "Android/$app/$version/$device/$sdk"

            // NFD splits accented letters into a base letter plus combining marks, and the regex
            // then drops every non-ASCII char. So "Café" becomes "Cafe", while chars with no ASCII
            // base disappear entirely.
            return Normalizer.normalize(userAgent, Normalizer.Form.NFD)
                .replace("[^\\p{ASCII}]".toRegex(), "")
        }

        /**
         * Stores the object as JSON under billing_info. A null billingInfo is written as the JSON
         * text "null", which getBillingInfo reads back as null.
         */
        fun saveBillingInfo(context: Context, billingInfo: BillingInfo?) {
            val settings: SharedPreferences =
                context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            val gson = Gson()
            val json: String = gson.toJson(billingInfo)
            settings.edit { putString("billing_info", json) }
        }

        fun clearBillingInfo(context: Context) {
            val settings: SharedPreferences =
                context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            settings.edit { remove("billing_info") }
        }

        @JvmStatic
        fun getBillingInfo(context: Context): BillingInfo? {
            val settings: SharedPreferences =
                context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            val json: String? = settings.getString("billing_info", "")
            val gson = Gson()
            val type = object : TypeToken<BillingInfo?>() {}.type
            val billingInfo: BillingInfo? = gson.fromJson(json, type)
            return billingInfo
        }

        /**
         * Only the order id is kept, under pending_order; apply() updates memory at once and
         * writes to disk asynchronously.
         */
        fun savePendingOrder(order: ResultCreateGoogleOrder, context: Context) {
            val sharedPreferences =
                context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString("pending_order", order.orderId)
            editor.apply()
        }

        /**
         * Maps a provider id to its display name; any id other than "google" or "facebook",
         * including null, gives "".
         */
        fun getProviderName(context: Context, providerId: String?): String {
            var provider = ""
            if (providerId == "google") {
                provider = context.getString(R.string.google)
            } else if (providerId == "facebook") {
                provider = context.getString(R.string.facebook)
            }
            return provider
        }

        /**
         * Reads the whole default_countries.json asset as UTF-8 in one read sized by available(),
         * so it depends on available() reporting the full asset length. An empty asset is reported
         * to Crashlytics but still returns "", and an IOException also returns "".
         */
        fun readDefaultCountries(context: Context): String {
            val json: String
            try {
                val inputStream: InputStream = context.assets.open("default_countries.json")
                val size = inputStream.available()
                val buffer = ByteArray(size)
                val len = inputStream.read(buffer)
                inputStream.close()
                if (len < 1) {
                    FirebaseCrashlytics.getInstance().recordException(Exception("File is empty"))
                }
                json = String(buffer, StandardCharsets.UTF_8)
            } catch (ex: IOException) {
                FirebaseCrashlytics.getInstance().recordException(Exception("Can't read file. $ex"))
                return ""
            }
            return json
        }

        /**
         * Returns the store id from resources on every call. The store_id preference that
         * getStoredStoreId and getCustomerSessionId use is not read here.
         */
        fun getStoreId(context: Context): String {
            val apiPreferences = context.getSharedPreferences("api_preferences", Context.MODE_PRIVATE)
            val sandboxed = apiPreferences.getBoolean("sandbox", false)
            val storeId = context.resources.getString(R.string.googleStoreId)
            Log.d("Useful", "getStoreId: Store Id is $storeId")
            return storeId
        }

        fun getStoredStoreId(context: Context): String? {
            val sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            return sharedPreferences.getString("store_id", "")
        }

        /**
         * Gives "" both when no token was ever saved and after logOut, which stores an empty
         * session_token.
         */
        fun getSessionToken(context: Context): String? {
            val sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            return sharedPreferences.getString("session_token", "")
        }

        fun isStartUpEnabled(context: Context): Boolean =
            context.resources.getBoolean(R.bool.startupEnabled)

        fun isOfflineModeEnabled(context: Context): Boolean =
            context.resources.getBoolean(R.bool.offlineMode)

        /**
         * context must not be null, or the !! throws NullPointerException. Any result other than
         * SUCCESS counts as unavailable, including the states that ask for an update.
         */
        fun isGooglePlayServicesAvailable(context: Context?): Boolean {
            val availability = GoogleApiAvailability.getInstance()
            return availability.isGooglePlayServicesAvailable(context!!) == ConnectionResult.SUCCESS
        }

        /**
         * Null and empty input return false without running the platform EMAIL_ADDRESS pattern,
         * which must match the whole text.
         */
        fun isValidEmail(target: CharSequence?): Boolean {
            return if (target == null || TextUtils.isEmpty(target)) {
                false
            } else {
                android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }

        fun fromHtml(data: String): Spanned {
            // FROM_HTML_MODE_LEGACY on API 24+ keeps the blank-line block spacing that the
            // single-argument form gives on older releases.
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY)
            } else {
                Html.fromHtml(data)
            }
        }
    }
}
