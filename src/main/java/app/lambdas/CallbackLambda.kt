package app.lambdas

import app.ui.calls.CountriesAdapter
import app.ui.calls.NumbersAdapter
import app.ui.calls.SpeedDialPickerAdapter
import android.app.Activity
import android.util.Log
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.TextView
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

/**
 * Single-argument callback whose behaviour is chosen by [kind]; [target] is the object it works on.
 */
class CallbackLambda(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
) : Lambda<Any?>(1), (Any?) -> Any? {

    /**
     * Each kind expects fixed types for target and arg, and a mismatch throws ClassCastException.
     * Most branches return Unit.
     */
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            6 -> {
                val requestCode = (arg as Number).toInt()
                // Only request code 1 triggers the action; any other code does nothing.
                if (requestCode == 1) {
                    val r = target as MainListAdapter
                    (r.provider as SessionHelper).logOut(r.context as Activity)
                }
                return Unit
            }
            9 -> {
                val countryCodes = arg as List<*>?
                if (countryCodes != null) {
                    val r = target as CountryCodesFragment
                    r.countryCodes = countryCodes
                    val parentActivity = r.parentActivity!!
                    r.countriesAdapter = CountriesAdapter(countryCodes, parentActivity)
                    r.countriesAdapter.notifyDataSetChanged()
                    r.recyclerView.adapter = r.countriesAdapter
                    val context = r.mContext!!
                    val countryCode = r.manageCountries.getCountryCode(context)
                    // Index 0 is never matched, because the search starts at 1. With no match, the
                    // list is not scrolled.
                    for (i in 1 until r.countryCodes!!.size) {
                        // Only the country's code is lowercased with the default locale; the saved
                        // country code is compared as returned.
                        if ((countryCodes[i] as CountryCodeClass).isoCode
                                ?.lowercase(Locale.getDefault()) != countryCode
                        ) {
                            continue
                        }
                        // keep a few rows above the selected country visible
                        val position = if (i > 3) i - 3 else i
                        r.recyclerView.layoutManager?.scrollToPosition(position)
                        break
                    }
                }
                return Unit
            }
            10 -> {
                val list = arg as ArrayList<SmsClass>
                val r = target as CustomSmsList
                r.customSmsListAdapter.items = list
                r.customSmsListAdapter.notifyDataSetChanged()
                // Scrolls to the last item of the adapter.
                r.smsListLV.scrollToPosition(r.customSmsListAdapter.itemCount - 1)
                // One SMS polling task is started for each pending message. loaded is set here
                // but never cleared.
                for (sms in list) {
                    if (sms.status == "pending") {
                        val viewModel = r.mViewModel
                        viewModel.loaded = true
                        CoroutineScope(Dispatchers.IO).launch { ViewModelLauncher(2, viewModel, r).execute() }
                    }
                }
                return Unit
            }
            11 -> {
                val value = arg as String?
                if (value != null && value.isNotEmpty()) {
                    val r = target as ForgotPassword
                    r.emailLayout.error = value
                    r.spinner.visibility = View.GONE
                }
                return Unit
            }
            12 -> {
                val list = arg as List<*>
                val r = target as MainSmsList
                // The list must be an ArrayList, or this cast throws.
                val smsThreads = list as ArrayList<*>
                r.mainSmsListAdapter.items = smsThreads
                r.mainSmsListAdapter.notifyDataSetChanged()
                r.smsThreads = smsThreads
                // The threads task runs whether or not the list is empty.
                r.emptyCard.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                val viewModel = r.mViewModel
                viewModel.viewModelScope.launch { refreshSmsThreadsTask(list as List<SmsThread>, viewModel, r) }
                return Unit
            }
            13 -> {
                val pair = arg as Pair<*, *>?
                if (pair != null) {
                    val (first, second) = pair
                    val r = target as NewSms
                    CoroutineScope(Dispatchers.Main).launch { AddNumberChipJob(r, first as String, second as String).run() }
                    r.chipGroup.requestFocus()
                }
                return Unit
            }
            14 -> {
                val numbers = arg as ArrayList<Any>
                val r = target as OfflineCalling
                r.offlineNumbers = numbers
                // A new adapter is built on every call, replacing the previous one.
                r.numberEmptyList.visibility =
                    if (numbers.size == 0) View.VISIBLE else View.GONE
                val offlineCallingVM = r.offlineCallingViewModel
                val offlineCallsAdapter = NumbersAdapter(r, numbers, offlineCallingVM)
                r.numbersList.setHasFixedSize(true)
                r.numbersList.layoutManager = LinearLayoutManager(r)
                r.numbersList.adapter = offlineCallsAdapter
                return Unit
            }
            15 -> {
                val orderStatus = arg as ResultGetOrderStatus?
                if (orderStatus != null) {
                    val r = target as OrderStatus
                    r.status = orderStatus.status
                    var message = orderStatus.message
                    val amount = orderStatus.amount
                    val productName = orderStatus.productName
                    // Null message and status become "" so the comparisons below and showResult
                    // never receive null.
                    if (message == null) {
                        message = ""
                    }
                    if (r.status == null) {
                        r.status = ""
                    }
                    val currentStatus = r.status
                    // Only "successful" and "failed" end the checking. Any other status, including
                    // "", reposts the check after r.delay, but only while r.isPolling is true.
                    if (currentStatus == "successful") {
                        r.pin = orderStatus.pin
                        r.stopChecking()
                        // The pin flag is written to the "settings" preferences with apply, so it
                        // is saved asynchronously.
                        val editor = r.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                        editor.putBoolean("has_pin", true)
                        editor.apply()
                        r.writeLog.write(
                            r,
                            OrderStatus::class.java,
                            "Token status was updated",
                        )
                        r.writeLog.write(
                            r,
                            OrderStatus::class.java,
                            "Order status succesfull, amount- $amount product name- $productName",
                        )
                    } else if (currentStatus == "failed") {
                        r.stopChecking()
                        r.writeLog.write(
                            r,
                            OrderStatus::class.java,
                            "Order status failed with message: $message",
                        )
                    } else if (r.isPolling) {
                        r.handler!!.postDelayed(r.statusPoller, r.pollDelayMs.toLong())
                    }
                    // The result is shown for every status, including the ones still being polled.
                    r.showOrderStatus(r.status, message, amount, productName)
                }
                return Unit
            }
            16 -> {
                val recentCalls = arg as List<*>
                val r = target as RecentCallsFragment
                // An empty list shows the empty view but leaves the adapter's previous items in
                // place.
                if (recentCalls.isEmpty()) {
                    r.emptyView.visibility = View.VISIBLE
                } else {
                    r.emptyView.visibility = View.GONE
                    val recentCallsAdapter = r.recentCallsAdapter
                    recentCallsAdapter.calls = recentCalls as ArrayList<com.melnerio.model.RecentCall>
                    recentCallsAdapter.notifyDataSetChanged()
                }
                return Unit
            }
            17 -> {
                val showRecharge = arg as Boolean
                val r = target as RechargeWebFragment
                // The web view replaces the message view even when no "MR" menu item is stored, in
                // which case no page is loaded.
                if (showRecharge) {
                    val menuString =
                        r.moreMenu.preferences.getString("recharge_menu_item", "")
                    val typeOfT = object : TypeToken<MoreMenuClass>() {}
                    val menuItem: MoreMenuClass? =
                        Gson().fromJson<MoreMenuClass>(menuString, typeOfT.type)
                    if (menuItem != null && menuItem.code == "MR") {
                        r.currentUrl = menuItem.url ?: ""
                        val toolbarTitle = menuItem.name
                        val actionBar = r.requireActivity().actionBar
                        if (actionBar != null) {
                            actionBar.setDisplayHomeAsUpEnabled(true)
                            actionBar.setDisplayShowTitleEnabled(false)
                            actionBar.setDisplayShowTitleEnabled(true)
                            actionBar.setTitle(toolbarTitle)
                        }
                        val mWebUrl = r.currentUrl
                        val settings = (r.binding!!.webView as WebView).settings
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        settings.useWideViewPort = true
                        settings.javaScriptCanOpenWindowsAutomatically = true
                        (r.binding!!.webView as WebView).webViewClient = FragmentWebViewClient(r, 0)
                        (r.binding!!.webView as WebView).requestFocusFromTouch()
                        (r.binding!!.webView as WebView).requestFocus(130)
                        (r.binding!!.webView as WebView).isVerticalScrollBarEnabled = false
                        (r.binding!!.webView as WebView).isHorizontalScrollBarEnabled = false
                        // The URL is loaded only when it is non-empty.
                        if (mWebUrl.isNotEmpty()) {
                            (r.binding!!.webView as WebView).loadUrl(mWebUrl)
                        }
                    }
                    (r.binding!!.messageView as TextView).visibility = View.GONE
                    (r.binding!!.webView as WebView).visibility = View.VISIBLE
                } else {
                    (r.binding!!.webView as WebView).visibility = View.GONE
                    (r.binding!!.messageView as TextView).visibility = View.VISIBLE
                }
                return Unit
            }
            18 -> {
                val showResendMessage = arg as Pair<*, *>?
                if (showResendMessage != null) {
                    val (success, message) = showResendMessage
                    val r = target as SendOneTimePasswordScreen
                    // Both branches differ only in the resource id passed, and the spinner is
                    // hidden in either case.
                    if (success as Boolean) {
                        r.UIManage.customDialog(
                            r,
                            message as String?,
                            null,
                            2131165399,
                            false,
                            false,
                            false,
                            null,
                            true,
                        )
                    } else {
                        r.UIManage.customDialog(
                            r,
                            message as String?,
                            null,
                            2131165391,
                            false,
                            false,
                            false,
                            null,
                            true,
                        )
                    }
                    r.sendOtpSmsSpinner.visibility = View.GONE
                }
                return Unit
            }
            19 -> {
                val speedDials = arg as List<SpeedDialClass>?
                val r = target as SetSpeedDial
                // A digit is chosen only when none is set yet. An existing digit is just shown
                // again.
                if (r.digit == "") {
                    // fails when the manager has not been initialised yet
                    r.speedDialsManager
                    // first free slot, or "0" when every slot is taken
                    var freeDigit = "0"
                    // A null list throws here, but only when a digit has to be chosen.
                    for (speedDial in speedDials!!) {
                        if (speedDial.number == "") {
                            freeDigit = speedDial.position!!
                            break
                        }
                    }
                    r.digit = freeDigit
                }
                r.digitView.text = r.digit
                return Unit
            }
            20 -> {
                val speedDials = arg as List<SpeedDialClass>?
                val r = target as SpeedDialFragment
                // The progress view stays visible when the list is null or empty. It is hidden
                // only after a non-empty list replaces the contents.
                r.progressBarContainer?.visibility = View.VISIBLE
                if (speedDials != null) {
                    if (speedDials.isNotEmpty()) {
                        Log.d(
                            "SpeedDial",
                            "onCreateView: list size is " + speedDials.size,
                        )
                        // r.speedDialItems is cleared and refilled, not reassigned.
                        r.speedDialItems.clear()
                        r.speedDialItems.addAll(speedDials)
                        r.speedDialsAdapter.notifyDataSetChanged()
                        r.progressBarContainer?.visibility = View.GONE
                    }
                }
                return Unit
            }
            21 -> {
                val speedDials = arg as List<SpeedDialClass>
                val r = target as SpeedDialPicker
                val filteredSpeedDials = ArrayList<SpeedDialClass>()
                // Entries with an empty number are dropped, and the order of the rest is kept.
                for (speedDialClass in speedDials) {
                    if (speedDialClass.number != "") {
                        filteredSpeedDials.add(speedDialClass)
                    }
                }
                val speedDialsAdapter = SpeedDialPickerAdapter(r, filteredSpeedDials)
                r.speedDialsAdapter = speedDialsAdapter
                r.speedDialsLV.adapter = speedDialsAdapter
                return Unit
            }
            22 -> {
                val code = (arg as Number).toInt()
                // Only code 2 is handled. It shows the alert and marks the login as canceled in
                // AppState.
                if (code == 2) {
                    val r = target as StartUp
                    val ui = r.uiManager
                    val title = r.getString(2131821118)
                    ui.showErrorDialog(title, "Apple login canceled", 1, r)
                    AppState.loginCanceled = true
                }
                return Unit
            }
            else -> {
                // Every kind outside 0 to 22 ends up here, and arg must then be a String.
                val number = arg as String
                return (target as DialPadViewModel).repository.getByNumber(number)
            }
        }
    }
}
