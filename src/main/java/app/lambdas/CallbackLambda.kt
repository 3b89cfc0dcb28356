package app.lambdas

import K8.A_2
import K8.I_2
import app.ui.calls.CountriesAdapter
import adapters.OfflineNumbersAdapter
import adapters.SmsListAdapter
import app.ui.calls.SpeedDialPickerAdapter
import android.app.Activity
import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.L_2
import androidx.lifecycle.c0_2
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
import helpers.ActivityActions
import i0.E_2
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import org.json.JSONObject
import screens.CountryCodesFragment
import screens.FragmentWebViewClient
import screens.NewSmsTask
import app.sip.RecentCallsFragment
import screens.RechargeFragment
import screens.SpeedDialsFragment
import state.AppState
import tasks.PendingSmsTask
import tasks.SmsThreadsTask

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
            0 -> {
                val range = arg as F8.f_2
                return I8.g_2.a0(target as CharSequence, range)
            }
            1 -> {
                val unit = Unit
                (target as K8.f_2<Unit>).p(unit)
                return unit
            }
            2 -> {
                (target as S8.i_2<*>).b()
                return Unit
            }
            // A null throwable means normal completion, and require then throws
            // IllegalArgumentException unless source.q is already done.
            3 -> {
                val throwable = arg as Throwable?
                val source = target as X0.l_2<Unit>
                if (throwable == null) {
                    require(source.q.isDone)
                } else if (throwable is CancellationException) {
                    // Cancellation is forwarded with true, so a running task may be interrupted.
                    source.q.cancel(true)
                } else {
                    // The throwable's cause is passed to q.k when it has one, otherwise the
                    // throwable itself.
                    source.q.k(throwable.cause ?: throwable)
                }
                return Unit
            }
            4 -> {
                val it = arg
                (target as L_2<Any?>).j(it)
                return Unit
            }
            5 -> {
                val throwable = arg as Throwable?
                if (throwable != null) {
                    (target as E_2).w.e(i0.i_2(throwable))
                }
                // The entry in E_2.z is removed whether or not an error was passed, and only while
                // holding the lock on E_2.A.
                synchronized(E_2.A) {
                    E_2.z.remove((target as E_2).b().absolutePath)
                }
                return Unit
            }
            6 -> {
                val requestCode = (arg as Number).toInt()
                // Only request code 1 triggers the action; any other code does nothing.
                if (requestCode == 1) {
                    val r = target as SmsListAdapter
                    (r.actions as ActivityActions).perform(r.activity as Activity)
                }
                return Unit
            }
            7 -> {
                val key = arg as String
                // opt gives null for a missing key, so the result is null in that case or when
                // encoding throws. For example, key "a b" with value 1 yields "a+b=1".
                return (target as JSONObject).opt(key)?.let { value ->
                    try {
                        "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value.toString(), "UTF-8")}"
                    } catch (e: Exception) {
                        // keys that cannot be encoded are left out
                        null
                    }
                }
            }
            8 -> {
                // An element equal by reference to the collection prints as a fixed marker, so a
                // collection containing itself does not recurse.
                return if (arg === target) "(this Collection)" else arg.toString()
            }
            9 -> {
                val countryCodes = arg as List<*>?
                if (countryCodes != null) {
                    val r = target as CountryCodesFragment
                    r.countryCodes = countryCodes
                    val parentActivity = r.parentActivity!!
                    r.countriesAdapter = CountriesAdapter(countryCodes, parentActivity)
                    r.countriesAdapter.d()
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
                        r.recyclerView.layoutManager?.o0(position)
                        break
                    }
                }
                return Unit
            }
            10 -> {
                val list = arg as ArrayList<SmsClass>
                val r = target as CustomSmsList
                r.customSmsListAdapter.items = list
                r.customSmsListAdapter.d()
                // Scrolls to the last item of the adapter.
                r.smsListLV.g0(r.customSmsListAdapter.a() - 1)
                // One PendingSmsTask is started for each pending message. hasPending is set here
                // but never cleared.
                for (sms in list) {
                    if (sms.status == "pending") {
                        val viewModel = r.mViewModel
                        viewModel.hasPending = true
                        A_2.r(A_2.b(I_2.b), null, PendingSmsTask(viewModel, r, null), 3)
                    }
                }
                return Unit
            }
            11 -> {
                val value = arg as String?
                if (value != null && value.isNotEmpty()) {
                    val r = target as ForgotPassword
                    r.emailTIL.error = value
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
                r.mainSmsListAdapter.d()
                r.smsThreads = smsThreads
                // The threads task runs whether or not the list is empty.
                r.emptyCard.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
                val viewModel = r.mViewModel
                A_2.r(c0_2.i(viewModel), null, SmsThreadsTask(list, viewModel, r, null), 3)
                return Unit
            }
            13 -> {
                val pair = arg as Pair<*, *>?
                if (pair != null) {
                    val (first, second) = pair
                    val r = target as NewSms
                    A_2.r(A_2.b(P8.n_2.a), null, NewSmsTask(r, first as String?, second as String?, null), 3)
                    r.getInputField().requestFocus()
                }
                return Unit
            }
            14 -> {
                val numbers = arg as ArrayList<*>
                val r = target as OfflineCalling
                r.numbers = numbers
                // A new adapter is built on every call, replacing the previous one.
                r.empty.visibility =
                    if (numbers.size == 0) View.VISIBLE else View.GONE
                val offlineCallingVM = r.lazyViewModel.value as OfflineCallingViewModel
                val offlineCallsAdapter = OfflineNumbersAdapter(r, numbers, offlineCallingVM)
                r.numbersLV.setHasFixedSize(true)
                r.numbersLV.layoutManager = LinearLayoutManager(1)
                r.numbersLV.adapter = offlineCallsAdapter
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
                        r.getLogWriter().write(
                            r,
                            OrderStatus::class.java,
                            "Token status was updated",
                        )
                        r.getLogWriter().write(
                            r,
                            OrderStatus::class.java,
                            "Order status succesfull, amount- $amount product name- $productName",
                        )
                    } else if (currentStatus == "failed") {
                        r.stopChecking()
                        r.getLogWriter().write(
                            r,
                            OrderStatus::class.java,
                            "Order status failed with message: $message",
                        )
                    } else if (r.isPolling) {
                        r.handler!!.postDelayed(r.statusRunnable!!, r.delay)
                    }
                    // The result is shown for every status, including the ones still being polled.
                    r.showResult(r.status, message, amount, productName)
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
                val r = target as RechargeFragment
                // The web view replaces the message view even when no "MR" menu item is stored, in
                // which case no page is loaded.
                if (showRecharge) {
                    val menuString =
                        r.manageMoreMenu.preferences.getString("recharge_menu_item", "")
                    val typeOfT = object : TypeToken<MoreMenuClass>() {}
                    val menuItem: MoreMenuClass? =
                        Gson().fromJson<MoreMenuClass>(menuString, typeOfT.type)
                    if (menuItem != null && menuItem.code == "MR") {
                        r.webUrl = menuItem.url
                        val toolbarTitle = menuItem.name
                        val actionBar = r.S().actionBar
                        if (actionBar != null) {
                            actionBar.setDisplayHomeAsUpEnabled(true)
                            actionBar.setDisplayShowTitleEnabled(false)
                            actionBar.setDisplayShowTitleEnabled(true)
                            actionBar.setTitle(toolbarTitle)
                        }
                        val mWebUrl = r.webUrl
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
                r.digitTV.text = r.digit
                return Unit
            }
            20 -> {
                val speedDials = arg as List<SpeedDialClass>?
                val r = target as SpeedDialsFragment
                // The progress view stays visible when the list is null or empty. It is hidden
                // only after a non-empty list replaces the contents.
                r.progressBarRL.visibility = View.VISIBLE
                if (speedDials != null) {
                    if (speedDials.isNotEmpty()) {
                        com.google.android.material.datepicker.f_2.s(
                            speedDials.size,
                            "onCreateView: list size is ",
                            "SpeedDial",
                        )
                        // r.speedDials is cleared and refilled, not reassigned.
                        r.speedDials.clear()
                        r.speedDials.addAll(speedDials)
                        r.speedDialsAdapter.d()
                        r.progressBarRL.visibility = View.GONE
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
