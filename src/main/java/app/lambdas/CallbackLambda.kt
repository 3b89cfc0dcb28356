/*
 * Routes one callback object to one of many screen updates, chosen by an integer kind. Each branch
 * casts the stored target to a specific activity, fragment, adapter or view model. It also casts
 * the incoming argument to the type that branch expects, then writes it into that target's fields,
 * adapters and views. Every numbered branch returns Unit, while the fallback branch returns a
 * repository lookup for a number. Neither cast is checked against kind, so the caller must pair
 * each kind with the matching target and argument type, or a ClassCastException is thrown.
 */
package app.lambdas

import app.ui.calls.CountriesAdapter
import app.ui.calls.NumbersAdapter
import app.ui.calls.SpeedDialPickerAdapter
import android.app.Activity
import android.util.Log
import android.content.Context
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnerio.managers.ManageUI
import com.melnerio.model.CountryCodeClass
import com.melnerio.model.MoreMenuClass
import com.melnerio.model.ResultGetOrderStatus
import com.melnerio.model.SmsClass
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.CustomSmsList
import com.melnerio.ui.ForgotPassword
import com.melnerio.ui.MainSmsList
import com.melnerio.ui.NewSms
import com.melnerio.ui.OfflineCalling
import com.melnerio.ui.OrderStatus
import com.melnerio.ui.SendOneTimePasswordScreen
import com.melnerio.ui.SetSpeedDial
import com.melnerio.ui.SpeedDialPicker
import com.melnerio.ui.StartUp
import com.melnerio.ui.viewmodels.DialPadViewModel
import com.melnerio.ui.viewmodels.OfflineCallingViewModel
import java.util.Locale
import kotlin.jvm.internal.Lambda
import app.sip.CountryPickerScreen as CountryCodesFragment
import views.WebPageClient as FragmentWebViewClient
import app.sip.AddNumberChipJob
import app.sip.RecentCallsFragment
import app.sip.RechargeWebFragment
import app.sip.SpeedDialFragment
import app.billing.SessionHelper
import app.ui.calls.MainListAdapter
import app.viewmodel.tasks.ViewModelLauncher
import app.viewmodel.tasks.refreshSmsThreadsTask
import com.melnerio.model.SmsThread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import state.AppState
import com.melnerio.R

/**
 * Single-argument callback whose behaviour is chosen by [kind]; [target] is the object it works on.
 */
class CallbackLambda(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * The argument is treated as possibly null only in branches that cast to a nullable type and
     * test it (9, 11, 13, 15, 18, 20); elsewhere a null argument fails at the cast or at a later
     * dereference.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            6 -> {
                // The argument arrives as any Number and is narrowed to Int, so a Long or Integer
                // result code both work.
                val requestCode = (arg as Number).toInt()
                // Only result code 1 logs out; any other code leaves the session untouched.
                if (requestCode == 1) {
                    val adapter = target as MainListAdapter
                    (adapter.provider as SessionHelper).logOut(adapter.context as Activity)
                }
                return Unit
            }
            9 -> {
                val countryCodes = arg as List<*>?
                if (countryCodes != null) {
                    val fragment = target as CountryCodesFragment
                    // The fragment stores the same list instance the new adapter receives, so both
                    // see the same country rows.
                    fragment.countryCodes = countryCodes
                    val parentActivity = fragment.parentActivity!!
                    fragment.countriesAdapter = CountriesAdapter(countryCodes, parentActivity)
                    fragment.countriesAdapter.notifyDataSetChanged()
                    fragment.recyclerView.adapter = fragment.countriesAdapter
                    val context = fragment.mContext!!
                    // The device's country code is compared with each row's ISO code lowercased in
                    // the default locale, so both sides must use the same case for a match.
                    val countryCode = fragment.manageCountries.getCountryCode(context)
                    // Stops at the first matching row and scrolls there; if nothing matches, the
                    // list stays at its current position.
                    for (i in 1 until fragment.countryCodes!!.size) {
                        if ((countryCodes[i] as CountryCodeClass).isoCode
                                ?.lowercase(Locale.getDefault()) != countryCode
                        ) {
                            continue
                        }
                        // keep a few rows above the selected country visible
                        val position = if (i > 3) i - 3 else i
                        // Worked example: a match at index 10 scrolls to 7, while a match at index
                        // 2 scrolls to 2 unchanged.
                        fragment.recyclerView.layoutManager?.scrollToPosition(position)
                        break
                    }
                }
                return Unit
            }
            10 -> {
                val list = arg as ArrayList<SmsClass>
                val activity = target as CustomSmsList
                // The adapter is given the new list wholesale and redrawn before scrolling, so
                // itemCount already reflects it.
                activity.customSmsListAdapter.items = list
                activity.customSmsListAdapter.notifyDataSetChanged()
                // Scrolling to itemCount - 1 shows the newest message; with 5 messages that is
                // position 4.
                activity.smsListLV.scrollToPosition(activity.customSmsListAdapter.itemCount - 1)
                // One SMS polling task is started for each pending message. loaded is set here
                // but never cleared.
                for (sms in list) {
                    if (sms.status == "pending") {
                        val viewModel = activity.mViewModel
                        viewModel.loaded = true
                        // Each launch builds its own IO scope that is not tied to the activity
                        // lifecycle, so these tasks run independently of the screen.
                        CoroutineScope(Dispatchers.IO).launch { ViewModelLauncher(2, viewModel, activity).execute() }
                    }
                }
                return Unit
            }
            11 -> {
                val value = arg as String?
                if (value != null && value.isNotEmpty()) {
                    val activity = target as ForgotPassword
                    activity.emailLayout.error = value
                    activity.spinner.visibility = View.GONE
                }
                return Unit
            }
            12 -> {
                val list = arg as List<*>
                val activity = target as MainSmsList
                // The same ArrayList instance is shared by the adapter and the activity's
                // smsThreads field.
                val smsThreads = list as ArrayList<*>
                activity.mainSmsListAdapter.items = smsThreads
                activity.mainSmsListAdapter.notifyDataSetChanged()
                activity.smsThreads = smsThreads
                // The empty card is shown only for a zero-length list and hidden otherwise.
                activity.emptyCard.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                val viewModel = activity.mViewModel
                // The refresh runs in viewModelScope, so it is cancelled when the view model is
                // cleared.
                viewModel.viewModelScope.launch { refreshSmsThreadsTask(list as List<SmsThread>, viewModel, activity) }
                return Unit
            }
            13 -> {
                val pair = arg as Pair<*, *>?
                if (pair != null) {
                    // The pair's two strings are passed in order to AddNumberChipJob.
                    val (first, second) = pair
                    val activity = target as NewSms
                    // launch returns without waiting for the chip job, so the focus request below
                    // does not wait for the chip to be added.
                    CoroutineScope(Dispatchers.Main).launch { AddNumberChipJob(activity, first as String, second as String).run() }
                    activity.chipGroup.requestFocus()
                }
                return Unit
            }
            14 -> {
                val numbers = arg as ArrayList<Any>
                val activity = target as OfflineCalling
                // The activity keeps the raw list; a fresh NumbersAdapter is built on every call
                // rather than updating an existing one.
                activity.offlineNumbers = numbers
                activity.numberEmptyList.visibility =
                    if (numbers.size == 0) View.VISIBLE else View.GONE
                val offlineCallingVM = activity.offlineCallingViewModel
                val offlineCallsAdapter = NumbersAdapter(activity, numbers, offlineCallingVM)
                // Fixed size lets the RecyclerView skip re-measuring itself when adapter contents
                // change.
                activity.numbersList.setHasFixedSize(true)
                activity.numbersList.layoutManager = LinearLayoutManager(activity)
                activity.numbersList.adapter = offlineCallsAdapter
                return Unit
            }
            15 -> {
                val orderStatus = arg as ResultGetOrderStatus?
                if (orderStatus != null) {
                    val activity = target as OrderStatus
                    activity.status = orderStatus.status
                    var message = orderStatus.message
                    val amount = orderStatus.amount
                    val productName = orderStatus.productName
                    // A null message or status is normalised to "" so later comparisons and the
                    // final display never see null.
                    if (message == null) {
                        message = ""
                    }
                    if (activity.status == null) {
                        activity.status = ""
                    }
                    val currentStatus = activity.status
                    // Only "successful" and "failed" end the checking. Any other status, including
                    // "", reposts the check after activity.delay, but only while activity.isPolling is true.
                    if (currentStatus == "successful") {
                        // On success, the PIN is taken from the result and has_pin is set in the
                        // settings preferences before the logs are written.
                        activity.pin = orderStatus.pin
                        activity.stopChecking()
                        val editor = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        editor.putBoolean("has_pin", true)
                        // apply writes the preference asynchronously without blocking the caller.
                        editor.apply()
                        activity.writeLog.write(
                            activity,
                            OrderStatus::class.java,
                            "Token status was updated",
                        )
                        activity.writeLog.write(
                            activity,
                            OrderStatus::class.java,
                            "Order status succesfull, amount- $amount product name- $productName",
                        )
                    } else if (currentStatus == "failed") {
                        activity.stopChecking()
                        activity.writeLog.write(
                            activity,
                            OrderStatus::class.java,
                            "Order status failed with message: $message",
                        )
                    } else if (activity.isPolling) {
                        // Example: a null status becomes "", matches neither terminal case, and
                        // reposts statusPoller after pollDelayMs if polling is still on.
                        activity.handler!!.postDelayed(activity.statusPoller, activity.pollDelayMs.toLong())
                    }
                    // The status, message, amount and product name are displayed on every call,
                    // including the terminal ones.
                    activity.showOrderStatus(activity.status, message, amount, productName)
                }
                return Unit
            }
            16 -> {
                val recentCalls = arg as List<*>
                val fragment = target as RecentCallsFragment
                // An empty list only reveals the empty view; the adapter keeps whatever calls it
                // last held.
                if (recentCalls.isEmpty()) {
                    fragment.emptyView.visibility = View.VISIBLE
                } else {
                    fragment.emptyView.visibility = View.GONE
                    val recentCallsAdapter = fragment.recentCallsAdapter
                    // The list must really be an ArrayList of RecentCall, since the adapter field
                    // takes that type.
                    recentCallsAdapter.calls = recentCalls as ArrayList<com.melnerio.model.RecentCall>
                    recentCallsAdapter.notifyDataSetChanged()
                }
                return Unit
            }
            17 -> {
                val showRecharge = arg as Boolean
                val fragment = target as RechargeWebFragment
                if (showRecharge) {
                    val menuString =
                        fragment.moreMenu.preferences.getString("recharge_menu_item", "")
                    val typeOfT = object : TypeToken<MoreMenuClass>() {}
                    val menuItem: MoreMenuClass? =
                        Gson().fromJson<MoreMenuClass>(menuString, typeOfT.type)
                    // The web view is configured and loaded only for a parsed item whose code is
                    // "MR"; otherwise it is still made visible below, but not set up here.
                    if (menuItem != null && menuItem.code == "MR") {
                        // A null URL becomes "", which the check before loadUrl then skips.
                        fragment.currentUrl = menuItem.url ?: ""
                        val toolbarTitle = menuItem.name
                        val actionBar = fragment.requireActivity().actionBar
                        if (actionBar != null) {
                            actionBar.setDisplayHomeAsUpEnabled(true)
                            actionBar.setDisplayShowTitleEnabled(false)
                            actionBar.setDisplayShowTitleEnabled(true)
                            actionBar.setTitle(toolbarTitle)
                        }
                        val mWebUrl = fragment.currentUrl
                        val settings = fragment.binding.webView.settings
                        // JavaScript, DOM storage, wide viewport and script-opened windows are
                        // enabled before any page is loaded.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.useWideViewPort = true
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        // A WebPageClient bound to this fragment handles navigation inside the web
                        // view.
                        fragment.binding.webView.webViewClient = FragmentWebViewClient(fragment, 0)
                        fragment.binding.webView.requestFocusFromTouch()
                        fragment.binding.webView.requestFocus(View.FOCUS_DOWN)
                        fragment.binding.webView.isVerticalScrollBarEnabled = false
                        fragment.binding.webView.isHorizontalScrollBarEnabled = false
                        // Loading is skipped for an empty URL, leaving the web view blank.
                        if (mWebUrl.isNotEmpty()) {
                            fragment.binding.webView.loadUrl(mWebUrl)
                        }
                    }
                    // A true argument shows the web view and hides the message view; false does
                    // the reverse.
                    fragment.binding.messageView.visibility = View.GONE
                    fragment.binding.webView.visibility = View.VISIBLE
                } else {
                    fragment.binding.webView.visibility = View.GONE
                    fragment.binding.messageView.visibility = View.VISIBLE
                }
                return Unit
            }
            18 -> {
                val showResendMessage = arg as Pair<*, *>?
                if (showResendMessage != null) {
                    val (success, message) = showResendMessage
                    val activity = target as SendOneTimePasswordScreen
                    // The success flag only picks the icon (otp_sent or error_general); every
                    // other dialog argument is identical in both branches.
                    if (success as Boolean) {
                        activity.UIManage.customDialog(
                            activity,
                            message as String?,
                            null,
                            R.drawable.otp_sent,
                            false,
                            false,
                            false,
                            null,
                            true,
                        )
                    } else {
                        activity.UIManage.customDialog(
                            activity,
                            message as String?,
                            null,
                            R.drawable.error_general,
                            false,
                            false,
                            false,
                            null,
                            true,
                        )
                    }
                    // The spinner is hidden whichever dialog was shown.
                    activity.sendOtpSmsSpinner.visibility = View.GONE
                }
                return Unit
            }
            19 -> {
                val speedDials = arg as List<SpeedDialClass>?
                val activity = target as SetSpeedDial
                // A free slot is searched for only when no digit is chosen yet; a digit that is
                // already set is simply redisplayed.
                if (activity.digit == "") {
                    // fails when the manager has not been initialised yet
                    activity.speedDialsManager
                    // first free slot, or "0" when every slot is taken
                    var freeDigit = "0"
                    // Example: slots 1, 2 and 3 with numbers "123", "" and "" give digit "2".
                    for (speedDial in speedDials!!) {
                        if (speedDial.number == "") {
                            // The first slot with an empty number supplies the digit, and the loop
                            // stops there.
                            freeDigit = speedDial.position!!
                            break
                        }
                    }
                    activity.digit = freeDigit
                }
                activity.digitView.text = activity.digit
                return Unit
            }
            20 -> {
                val speedDials = arg as List<SpeedDialClass>?
                val fragment = target as SpeedDialFragment
                // The progress bar is shown first and hidden only after a non-empty list fills the
                // adapter, so a null or empty list leaves it visible.
                fragment.progressBarContainer?.visibility = View.VISIBLE
                if (speedDials != null) {
                    if (speedDials.isNotEmpty()) {
                        // The log reports the size of the incoming list.
                        Log.d(
                            "SpeedDial",
                            "onCreateView: list size is " + speedDials.size,
                        )
                        // fragment.speedDialItems is cleared and refilled, not reassigned.
                        fragment.speedDialItems.clear()
                        fragment.speedDialItems.addAll(speedDials)
                        // A full redraw follows the refill, since the adapter's backing list
                        // changed in place.
                        fragment.speedDialsAdapter.notifyDataSetChanged()
                        fragment.progressBarContainer?.visibility = View.GONE
                    }
                }
                return Unit
            }
            21 -> {
                val speedDials = arg as List<SpeedDialClass>
                val activity = target as SpeedDialPicker
                val filteredSpeedDials = ArrayList<SpeedDialClass>()
                for (speedDialClass in speedDials) {
                    // Only slots with a number are offered for picking; for example, numbers "",
                    // "555" and "" yield a single row.
                    if (speedDialClass.number != "") {
                        filteredSpeedDials.add(speedDialClass)
                    }
                }
                // A new adapter is built on every call and stored on the activity as well as set
                // on the list view.
                val speedDialsAdapter = SpeedDialPickerAdapter(activity, filteredSpeedDials)
                activity.speedDialsAdapter = speedDialsAdapter
                activity.speedDialsLV.adapter = speedDialsAdapter
                return Unit
            }
            22 -> {
                // Any Number is accepted and narrowed to Int before the comparison.
                val code = (arg as Number).toInt()
                // Only code 2 is handled, as a cancelled Apple login; other codes do nothing.
                if (code == 2) {
                    val activity = target as StartUp
                    val ui = activity.uiManager
                    val title = activity.getString(R.string.social_login_canceled)
                    ui.showErrorDialog(title, "Apple login canceled", 1, activity)
                    // The global loginCanceled flag is set after the error dialog is requested.
                    AppState.loginCanceled = true
                }
                return Unit
            }
            else -> {
                // Every kind not listed above lands here, including 0 through 5, 7, 8 and anything
                // above 22.
                val number = arg as String
                // This is the only branch whose result is not Unit: it returns whatever the view
                // model's repository finds for the number.
                return (target as DialPadViewModel).repository.getByNumber(number)
            }
        }
    }
}
