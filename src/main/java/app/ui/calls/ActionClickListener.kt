/*
 * Handles taps for many unrelated screens through one listener. `process` picks a branch, and each
 * branch casts `item` and `adapter` to the types it expects, so a listener built with the wrong
 * pair throws ClassCastException at click time, not when it is built. The branches save a choice
 * and close a screen, open other activities, show dialogs, place a call, animate a hint, request
 * runtime permissions or remove a recipient chip. Nothing is kept between clicks; every value is
 * read from the cast objects when the tap arrives.
 */
package app.ui.calls

import android.Manifest
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.animation.ViewAnimatorListener
import app.billing.ConnectivityChecker
import app.lambdas.CallbackLambda
import com.google.android.material.chip.Chip
import com.google.android.material.snackbar.Snackbar
import com.melnerio.R
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.managers.ManageUI
import com.melnerio.model.CurrencyClass
import com.melnerio.model.MoreMenuClass
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.model.RecentCall
import com.melnerio.model.SmsThread
import com.melnerio.ui.CurrenciesList
import com.melnerio.ui.CustomSmsList
import com.melnerio.ui.InAppPurchaseActivity
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.MicrophonePermission
import com.melnerio.ui.NewSms
import com.melnerio.ui.OfflineCallingCountries
import com.melnerio.ui.Settings
import com.melnerio.ui.WebPageView

/**
 * What `item` and `adapter` mean depends entirely on `process`. For example, process 5 expects a
 * RecentCall and a RecentCallsAdapter, while process 7 expects a Snackbar and the listener it
 * wraps.
 */
class ActionClickListener(
    val item: Any?,
    val process: Int,
    val adapter: Any?
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (process) {
            0 -> {
                val countryAdapter = item as CountryListAdapter
                val countryIso = adapter as String?
                val context = countryAdapter.activity
                val pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

                // apply() writes asynchronously, so finishing right after it does not wait for the
                // disk. A null ISO removes the key rather than storing a value.
                pref.edit().putString("default_country", countryIso).apply()

                context.finish()
            }

            1 -> {
                val currencyAdapter = item as CurrencyListAdapter
                val currency = adapter as CurrencyClass
                val context = currencyAdapter.listener as CurrenciesList
                // Setting the value on the list screen's view model publishes the choice.
                // notifyDataSetChanged then rebinds every row, so each row can redraw against the
                // new selection.
                context.viewModel.selectedCurrency.value = currency
                currencyAdapter.notifyDataSetChanged()
            }

            2 -> {
                val threadsAdapter = item as MainListAdapter
                val thread = adapter as SmsThread
                // Only the thread's number is passed on, under the key "number".
                val smsList = Intent(threadsAdapter.context, CustomSmsList::class.java)
                smsList.putExtra("number", thread.number)
                threadsAdapter.context.startActivity(smsList)
            }

            3 -> {
                val menuAdapter = item as MainListAdapter
                val viewHolder = adapter as MenuItemHolder

                // The position is read at click time, so it follows moves. It is -1 when the
                // holder is no longer bound, and then the tap does nothing.
                val position = viewHolder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return

                // items!! throws if the adapter has no list. The row at this position must be a
                // MoreMenuClass, or the cast fails.
                val listItem = menuAdapter.items!![position]
                val moreMenuItem = listItem as MoreMenuClass
                val context = menuAdapter.context as Activity

                // Check for network connectivity before opening any in-app page
                if ((menuAdapter.viewModel as ConnectivityChecker).isOnline(context) || moreMenuItem.type == "log_out" || moreMenuItem.type == "settings") {

                    if (moreMenuItem.type == "browser") {

                        val link = moreMenuItem.url

                        // startActivity throws when no installed app can handle the VIEW intent.
                        // The failure is then recorded to Crashlytics, and the user is asked, in a
                        // dialog without a cancel button, to get a browser.
                        try {
                            val url = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                            context.startActivity(url)
                        } catch (e: Exception) {
                            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(Exception("Can't open browser: $e"))

                            val message = context.getString(R.string.download_browser)
                            (menuAdapter.manager as ManageUI).customDialog(
                                context,
                                null,
                                message = message,
                                hideCancelButton = true
                            )
                        }

                    }

                    else if (moreMenuItem.type == "app") {

                        // This matches the exact English display name, so renaming the menu entry
                        // sends it to the web page branch instead of the purchase screen.
                        if (moreMenuItem.name == "Buy Calling Credit") {
                            val inAppPurchase =
                                Intent(context, InAppPurchaseActivity::class.java)
                            context.startActivity(inAppPurchase)
                        } else {

                            // Any other in-app entry opens WebPageView with its url and name as
                            // extras.
                            val web = Intent(context, WebPageView::class.java)
                                .putExtra("url", moreMenuItem.url)
                                .putExtra("name", moreMenuItem.name)
                            context.startActivity(web)
                        }
                    }
                    else if (moreMenuItem.type == "settings") {

                        val settings =
                            Intent(context, Settings::class.java)
                        context.startActivity(settings)
                    }
                    else if (moreMenuItem.type == "log_out") {

                        // Nothing is logged out here. The dialog gets CallbackLambda(6,
                        // menuAdapter) as its onClick, so the action only happens through that
                        // callback.
                        val message = context.getString(R.string.want_logout)

                        (menuAdapter.manager as ManageUI).customDialog(
                            context,
                            null,
                            message = message,
                            onClick = CallbackLambda(6, menuAdapter)
                        )
                    }
                } else {
                    // When offline, the dialog shows the offline notice and its suggested
                    // solution, with no cancel button.
                    val message = context.getString(R.string.message_you_are_offline)
                    val solution = context.getString(R.string.offline_error_solution)

                    (menuAdapter.manager as ManageUI).customDialog(
                        context, message, solution, hideCancelButton = true
                    )
                }
            }

            4 -> {
                val country = item as OfflineCallingCountry?
                val countriesAdapter = adapter as CountryVoiceAdapter

                // A null country makes the tap a no-op and leaves the screen open. Otherwise the
                // country is stored through ManageOfflineCalls and the screen closes.
                if (country != null) {
                    val activity = countriesAdapter.listener as OfflineCallingCountries
                    ManageOfflineCalls.saveResidentialCountry(
                        country,
                        activity
                    )
                    Log.d(
                        "OfflineCallingCountries",
                        "countryClicked: Residential country saved is $country"
                    )
                    activity.finish()
                }
            }

            5 -> {
                val call = item as RecentCall
                val callsAdapter = adapter as RecentCallsAdapter


                val callerNumber = call.number

                // Only an empty string is skipped. Any other number goes to placeCall tagged with
                // the source "RecentCalls", the same path the row's call button uses.
                if (callerNumber != "") {
                    callsAdapter.callManager.placeCall(
                        callsAdapter.context, callerNumber, "RecentCalls"
                    )
                }

            }

            6 -> {
                val holder = item as SubscriptionHolder
                val hint = holder.imageView
                // Because visibility is checked first, taps while the hint is still showing do not
                // restart the animation.
                if (hint.visibility != View.VISIBLE) {
                    hint.visibility = View.VISIBLE
                    // alphaIn animates from 1 to 1, so it only holds the hint fully opaque for
                    // 1500 ms. alphaOut waits 1500 ms and then fades from 1 to 0 over another 1500
                    // ms, so the hint is fully transparent 3000 ms after the tap.
                    val alphaIn = ObjectAnimator.ofFloat(
                        hint, View.ALPHA, 1f, 1f
                    )
                    val alphaOut = ObjectAnimator.ofFloat(
                        hint, View.ALPHA, 1f, 0f
                    )
                    alphaIn.setDuration(1500)
                    alphaOut.setDuration(1500)
                    alphaOut.setStartDelay(1500)
                    alphaIn.start()
                    alphaOut.start()
                    // The listener is added after start(), and alphaOut does not end until 3000 ms
                    // later, so ViewAnimatorListener(5, hint) still receives that end.
                    alphaOut.addListener(ViewAnimatorListener(5, hint))
                }
            }

            7 -> {

                val bar = item as Snackbar
                val wrapped = adapter as View.OnClickListener


                // The wrapped action runs first, with the same view. The Snackbar is dismissed
                // only afterwards, so an exception thrown by the action leaves the bar showing.
                wrapped.onClick(view)

                bar.dismiss()
            }

            8 -> {

                val requiredPermissions: Array<String>

                val screen = item as InCallScreen
                val user = screen.viewModel
                val dialog = adapter as Dialog

                // !! throws if the in-call screen has no Bluetooth adapter. isEnabled decides
                // whether any Bluetooth-related permissions are requested.
                val bluetoothAdapter = screen.bluetoothAdapter!!

                // The list depends on the SDK level. On 33 and above, POST_NOTIFICATIONS takes the
                // place of READ_PHONE_STATE. On 31 and 32, BLUETOOTH_CONNECT and BLUETOOTH_SCAN
                // are added when Bluetooth is on. On 30 and below, the two location permissions
                // are added instead. For example, SDK 32 with Bluetooth off requests only
                // READ_PHONE_STATE.
                if (SDK_INT >= 33) {
                    requiredPermissions = if (bluetoothAdapter.isEnabled) {
                        arrayOf(
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.POST_NOTIFICATIONS
                        )
                    } else {
                        arrayOf(
                            Manifest.permission.POST_NOTIFICATIONS
                        )
                    }
                } else if (SDK_INT >= Build.VERSION_CODES.S) {
                    requiredPermissions = if (bluetoothAdapter.isEnabled) {
                        arrayOf(
                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.READ_PHONE_STATE
                        )
                    } else {
                        arrayOf(
                            Manifest.permission.READ_PHONE_STATE
                        )
                    }
                } else if (SDK_INT <= Build.VERSION_CODES.R) {
                    requiredPermissions = if (bluetoothAdapter.isEnabled) {
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.READ_PHONE_STATE
                        )
                    } else {
                        arrayOf(
                            Manifest.permission.READ_PHONE_STATE
                        )
                    }
                } else if (SDK_INT <= Build.VERSION_CODES.P) {
                    requiredPermissions = if (bluetoothAdapter.isEnabled) {
                        arrayOf(
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.READ_PHONE_STATE
                        )
                    } else {
                        arrayOf(
                            Manifest.permission.READ_PHONE_STATE
                        )
                    }
                } else {
                    requiredPermissions = if (bluetoothAdapter.isEnabled) {
                        arrayOf(
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.READ_PHONE_STATE
                        )
                    } else {
                        arrayOf(
                            Manifest.permission.READ_PHONE_STATE
                        )
                    }
                }

                // The request goes through the screen's own launcher. The dialog is dismissed
                // right away, without waiting for the user's answer.
                screen.permissionLauncher.launch(requiredPermissions)

                dialog.dismiss()
            }

            // Both casts below use !!, so a null screen or a null dialog throws. The permission
            // request starts before the dialog is dismissed.
            9 -> {

                (item as MicrophonePermission?)!!.requestPermissions()

                (adapter as Dialog?)!!.dismiss()
            }

            else -> {
                // Every process value not matched above lands here and is treated as removing a
                // recipient chip from NewSms.
                val context = item as NewSms?
                val chip = (adapter as Chip?)!!
                context!!.chipGroup.removeView(chip)
                // When the last chip is gone, the chip scroll area is hidden and the hint text is
                // shown again.
                if (context.chipGroup.childCount == 0) {
                    context.scrollView.visibility = View.GONE
                    context.hintTv.visibility = View.VISIBLE
                }
                // The entry removed from selectedNumbers is found by the chip's view id, after the
                // chip has already left the group.
                context.selectedNumbers.remove(chip.id)
            }
        }
    }
}
