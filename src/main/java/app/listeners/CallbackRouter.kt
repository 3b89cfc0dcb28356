/*
 * Routes Play Billing purchase-query results and Activity Result API callbacks to one screen
 * object held in `target`, choosing the handler by the integer `kind`. Each branch casts both
 * `target` and the raw result to the types it expects. A router must therefore be built with a
 * kind that matches both its screen and the contract of the launcher it is registered with, or a
 * ClassCastException follows. Kinds 3 and 6 and the fallback read an ActivityResult intent, while
 * kinds 4 and 5 read a permission-name-to-granted map. Results flow back by writing fields and
 * views on the target screen, starting activities or services, and launching coroutines for
 * purchase verification and contact chips.
 */
package app.listeners

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.melnerio.R
import com.melnerio.model.ContactClass
import com.melnerio.model.CurrencyClass
import com.melnerio.retrofit.ContactClassDeserializer
import com.melnerio.ui.CreateAccount
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.MicrophonePermission
import com.melnerio.ui.NewSms
import com.melnerio.ui.SetSpeedDial
import com.melnerio.ui.Welcome
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import app.sip.AddNumberChipJob
import app.sip.ContactClassArrayToken
import app.sip.ContactClassArrayTokenAlt
import app.sip.verifyPurchase

/**
 * `kind` only selects a branch in onActivityResult and is not read by onQueryPurchasesResponse,
 * which always treats `target` as Welcome. O is erased at runtime, so the casts inside each branch
 * are unchecked until the value is used.
 */
class CallbackRouter<O>(@JvmField val kind: Int, @JvmField val target: Any) :
    PurchasesResponseListener,
    ActivityResultCallback<O> {
    /**
     * Elements must not be null. Only purchases in state 1, the Play Billing PURCHASED state, are
     * verified, each in its own IO coroutine. The billing result is not read.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: List<Purchase?>) {
        Log.d("Welcome", "onResume: Query Purchases async called")
        for (purchase in list) {
            Log.d("Welcome", "onResume: Query Purchase state is " + purchase!!.purchaseState)
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                // Each purchased item gets a fresh scope that nothing here cancels. The cast to
                // Welcome happens inside the coroutine, so a mismatched target fails on the IO
                // thread rather than in this callback.
                CoroutineScope(Dispatchers.IO).launch {
                    verifyPurchase(
                        target as Welcome, purchase
                    )
                }
            }
        }
    }

    override fun onActivityResult(activityResult: O) {
        // The aliases exist because the branches below shadow the name activityResult with their
        // cast values.
        val store = target
        val raw = activityResult
        when (kind) {
            3 -> {
                val activityResult = raw as ActivityResult
                val createAccount = store as CreateAccount
                val data = activityResult.data
                // A result without data is ignored.
                if (activityResult.resultCode == Activity.RESULT_OK &&
                    data != null
                ) {
                    // On SDK 33 and above the class-typed getParcelableExtra overload is used, and
                    // older releases fall back to the untyped form.
                    val currency: CurrencyClass? =
                        if (Build.VERSION.SDK_INT >= 33) {
                            data.getParcelableExtra(
                                "currency", CurrencyClass::class.java
                            )
                        } else {
                            data.getParcelableExtra<CurrencyClass>("currency")
                        }
                    // The field is overwritten even with null, but the label is only updated for a
                    // non-null currency, so it can keep showing an earlier choice.
                    createAccount.currency = currency
                    if (currency != null) {
                        createAccount.currencyTV
                            .setText(currency.name)
                    }
                }
            }

            4 -> {
                // The map pairs each permission name with its granted flag, as the
                // multiple-permissions contract delivers it. Denied entries are skipped by the
                // check below.
                val result = raw as Map<String, Boolean>
                val screen = store as InCallScreen
                for ((key, value) in result) {
                    if (value) {
                        when (key) {
                            "android.permission.BLUETOOTH_CONNECT",
                            "android.permission.BLUETOOTH",
                            "android.permission.BLUETOOTH_SCAN",
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION" ->
                                if (Build.VERSION.SDK_INT <= 30) {
                                    if (screen.getAudioManager().isBluetoothScoOn()
                                        || screen.getAudioManager().isBluetoothA2dpOn()
                                    ) {
                                        screen.bluetoothConnected = true
                                        screen.onBluetoothConnected()
                                    }
                                } else if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(
                                        screen,
                                        "android.permission.BLUETOOTH_CONNECT"
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    // Throws if the screen has no adapter.
                                    val bluetoothAdapter: BluetoothAdapter = screen.bluetoothAdapter!!
                                    val bondedDevices = bluetoothAdapter.getBondedDevices()
                                    Log.d(
                                        "InCallScreen",
                                        "Paired devices size is: " + bondedDevices.size
                                    )
                                    // Fails early if the logger has not been set up yet.
                                    screen.writeLog
                                    val size: Int = bondedDevices.size
                                    AppLogger.log(
                                        screen,
                                        InCallScreen::class.java,
                                        "Paired devices size is: $size"
                                    )
                                    // Needs at least one bonded device and SCO or A2DP audio on.
                                    // With zero bonded devices the flag stays unchanged even if
                                    // audio is routed.
                                    if (bondedDevices.size > 0
                                        && (screen.getAudioManager().isBluetoothScoOn()
                                                || screen.getAudioManager().isBluetoothA2dpOn())
                                    ) {
                                        screen.bluetoothConnected = true
                                        screen.onBluetoothConnected()
                                    }
                                }
                        }

                        // A notification grant starts the call service whatever happened with the
                        // Bluetooth keys.
                        if (key == "android.permission.POST_NOTIFICATIONS") {
                            screen.startCallService()
                        }
                    }
                }
            }

            5 -> {
                val result = raw as Map<String, Boolean>
                val screen = store as MicrophonePermission
                for ((key, value) in result) {
                    // RECORD_AUDIO entries pass whether granted or denied, so the denial path
                    // below can run, while any other key passes only when granted.
                    if (value || key == "android.permission.RECORD_AUDIO") {
                        if (key == "android.permission.READ_PHONE_STATE") {
                            // Nothing to do for the phone state permission.
                        }

                        if (key == "android.permission.BLUETOOTH_CONNECT" || key == "android.permission.BLUETOOTH_SCAN" || key == "android.permission.BLUETOOTH" || key == "android.permission.ACCESS_COARSE_LOCATION" || key == "android.permission.ACCESS_FINE_LOCATION") {
                            // Nothing to do for the Bluetooth and location permissions.
                        }

                        // Only a microphone grant moves on to the call screen, and only its denial
                        // shows the rationale or settings. Finishing removes this screen from the
                        // back stack.
                        if (key == "android.permission.RECORD_AUDIO" && value) {
                            Toast.makeText(
                                screen, screen.getString(R.string.page_toast),
                                Toast.LENGTH_LONG
                            ).show()

                            // Fails early if the logger has not been set up yet.
                            screen.writeLog
                            AppLogger.log(
                                screen.getApplicationContext(),
                                MicrophonePermission::class.java, "Microphone permission granted."
                            )

                            // The buddyUri and source values are forwarded so the call screen
                            // receives the same inputs this screen was given.
                            val intent = Intent(screen, InCallScreen::class.java)
                            intent.putExtra("buddyUri", screen.buddyUri)
                            intent.putExtra("source", screen.source)
                            screen.startActivity(intent)
                            screen.finish()
                        } else if (key == "android.permission.RECORD_AUDIO") {
                            // If the system says a rationale should be shown, the rationale layout
                            // appears. Otherwise the rationale is hidden and the settings panel is
                            // shown instead.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    screen,
                                    "android.permission.RECORD_AUDIO"
                                )
                            ) {
                                screen.rationalRL.setVisibility(View.VISIBLE)
                            } else {
                                screen.rationalRL.setVisibility(View.GONE)
                                screen.settingsRL.setVisibility(View.VISIBLE)
                            }
                        }
                    }
                }
            }

            6 -> {
                val activityResult = raw as ActivityResult
                val newSms = store as NewSms
                // A result that is not OK, or OK with no intent, leaves the chip group untouched.
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    val intent = activityResult.data
                    if (intent != null) {
                        val selectedContacts: String? =
                            intent.getStringExtra("selectedContacts")

                        Log.d("NEWSMS", "The selected contacts are: $selectedContacts")

                        // ContactClass elements are decoded through ContactClassDeserializer here,
                        // whereas the fallback branch uses a plain Gson with a different token
                        // type.
                        val builder = GsonBuilder()
                        builder.registerTypeAdapter(
                            ContactClass::class.java,
                            ContactClassDeserializer()
                        )
                        // Gson returns null for a null string, so a missing selectedContacts extra
                        // throws at the not-null assertion.
                        for (contactClass in builder.create().fromJson<Array<ContactClass>>(
                            selectedContacts,
                            ContactClassArrayTokenAlt().type
                        )!!) {
                            // Every decoded contact must carry both a name and a number, or the
                            // loop throws partway and the earlier contacts keep their already
                            // queued chips.
                            val name = contactClass.name!!
                            val number = contactClass.number!!

                            // Each chip is added in its own main-thread coroutine, so the chips
                            // are added after this callback returns and after the focus request
                            // below.
                            CoroutineScope(Dispatchers.Main).launch {
                                AddNumberChipJob(newSms, name, number).run()
                            }
                        }
                        newSms.chipGroup.requestFocus()
                    }
                }
            }

            else -> {
                // Any kind other than 3 to 6 lands here and is handled as a SetSpeedDial result.
                val activityResult = raw as ActivityResult
                val dial = store as SetSpeedDial
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    // Unlike kinds 3 and 6, an OK result without data throws here instead of being
                    // ignored.
                    val intent: Intent = activityResult.data!!
                    val selectedContacts: String? =
                        intent.getStringExtra("selectedContacts")
                    val typeToken = ContactClassArrayToken()
                    val contacts: Array<ContactClass> = Gson().fromJson(
                        selectedContacts,
                        typeToken.type
                    )
                    // An empty array leaves the fields as they were. With several contacts only
                    // the first is used. For example, two picked contacts fill the name and number
                    // of the first only.
                    if (contacts.size > 0) {
                        dial.nameET.setText(contacts[0].name)
                        dial.numberET
                            .setText(contacts[0].number)
                        dial.numberET.requestFocus()
                        // Puts the cursor after the last character of the filled number, so an
                        // eight-digit number gets selection index 8.
                        dial.numberET
                            .setSelection(dial.numberET.getText().length)
                    }
                }
            }
        }
    }
}
