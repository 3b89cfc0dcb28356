/*
 * Shows a web page in a WebView. The page's address and the toolbar title come from the "url" and
 * "name" intent extras. When the device is online, it turns on JavaScript and DOM storage, exposes
 * a bridge as "Android", and attaches chrome, page and key handlers before loading the page;
 * offline it shows a no-internet dialog instead. The back key and the toolbar Up button share one
 * path: step back inside the WebView if it has history, otherwise close. Google Pay results arrive
 * in onActivityResult and are handed to the page's GooglePayInstance. When the activity is
 * destroyed, it posts message 1 to the Login or StartUp handler.
 */
package com.melnerio.ui

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import app.analytics.GtmUtils
import logging.AppLogger
import app.billing.ConnectivityChecker
import app.sip.StringValueCallback
import app.sip.WebPageChromeClient
import views.WebPageClient
import app.sip.WebPageJsBridge
import app.sip.WebPageKeyListener
import app.sip.ActivityInjectionCallback

import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.material.appbar.MaterialToolbar
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.tools.BaseClass

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

import java.net.MalformedURLException
import java.net.URL

import javax.inject.Inject

import org.json.JSONException
import org.json.JSONObject

@AndroidEntryPoint
class WebPageView : AppCompatActivity(), GeneratedComponentManager<Any> {
    /** Set by ActivityInjectionCallback kind 4 once the members are injected. */
    @JvmField
    var injected = false
    /**
     * Built on first use under a lock, so concurrent first calls share one manager;
     * generatedComponent delegates to it.
     */
    private val componentManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityComponentManager(this) }

    init {
        // Registered in init so it is in place before super.onCreate dispatches context-available
        // listeners; onCreate uses the @Inject fields only after that call.
        addOnContextAvailableListener(ActivityInjectionCallback(this, 4))
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /** The Google Pay client, made in onCreate. */
    lateinit var paymentsClient: PaymentsClient
    @Inject
    lateinit var writeLog: AppLogger
    /**
     * Set true on every exit taken through the back key or Up; onDestroy reads it to decide which
     * handler to notify and whether to attach pendingOrder.
     */
    private var backPressed = false
    @Inject
    lateinit var gtmUtils: GtmUtils
    lateinit var mWebView: WebView
    private var menuItem: MenuItem? = null
    /**
     * Starts as "" and is replaced by the "url" extra, which may be null; handleBackNavigation
     * compares the current page's host against this one.
     */
    private var url: String? = ""
    private var loginType: String? = null
    @Inject
    lateinit var UIManager: ManageUI
    @Inject
    lateinit var baseClass: BaseClass
    @Inject
    lateinit var apiCalls: ApiCallsRef
    @Inject
    lateinit var connectivity: ConnectivityChecker
    /**
     * This class only reads it, as the message payload in onDestroy's apple-login branch.
     */
    var pendingOrder: String? = null

    companion object {
        const val INITIAL_STATE = 0
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        paymentsClient = Wallet.getPaymentsClient(this, Wallet.WalletOptions.Builder().build())
        setContentView(R.layout.web_page_view)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)

        // With no extras the title stays empty; a missing "name" extra gives null, which also
        // shows as blank text.
        var name: String? = ""
        val extras = intent.extras
        if (extras != null) {
            url = extras.getString("url")
            name = extras.getString("name")
            loginType = extras.getString("login_type")
        }

        toolbarTitle.text = name
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mWebView = findViewById(R.id.web_page_view_web_view)

        // Finishing here returns before any WebView setup, so the JavaScript call at the end of
        // onCreate never runs for a missing address.
        if (url == null || url == "") {
            finish()
            return
        }

        if (connectivity.isConnected(this)) {
            gtmUtils.logEvent(this, "Connected to Internet!")
            // JavaScript and the "Android" bridge are enabled before loadUrl, so the first page
            // can already call window.Android.
            mWebView.settings.javaScriptEnabled = true
            mWebView.requestFocusFromTouch()
            mWebView.requestFocus(View.FOCUS_DOWN)
            mWebView.webChromeClient = WebPageChromeClient(this)
            mWebView.addJavascriptInterface(WebPageJsBridge(this, this), "Android")
            mWebView.settings.javaScriptCanOpenWindowsAutomatically = true
            mWebView.settings.domStorageEnabled = true

            mWebView.loadUrl(url!!)
            writeLog.log(this@WebPageView, this::class.java, "Url is $url")
            mWebView.setOnKeyListener(WebPageKeyListener(this))
            mWebView.webViewClient = WebPageClient(this, 1)
        } else {
            gtmUtils.logEvent(this@WebPageView, "No internet connection!")
            // The dialog cannot be dismissed, and the WebView is left without a page.
            UIManager.customDialog(
                this@WebPageView,
                getString(R.string.no_internet),
                getString(R.string.no_internet_message),
                isCancelable = false
            )
        }
        // Runs in both branches, including offline, right after the load is requested; the
        // returned string goes to StringValueCallback.
        mWebView.evaluateJavascript(
            "GooglePayInstance.getAppGooglePaySettings();",
            @Suppress("UNCHECKED_CAST")
            (StringValueCallback() as android.webkit.ValueCallback<String>)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.web_page_view, menu)
        menuItem = menu.findItem(R.id.action_share)
        return true
    }

    public override fun onStart() {
        super.onStart()
        // Shared count of started screens; each increment here is matched by the decrement in
        // onStop.
        ++MainActivity.startedCount
    }

    public override fun onStop() {
        super.onStop()
        --MainActivity.startedCount
    }

    fun handleBackNavigation(): Boolean {
        try {
            val originalHost = URL(url).host
            val pageHost = URL(mWebView.url ?: "").host
            if (pageHost != originalHost) {
                mWebView.goBack()
                return true
            }
        } catch (e: MalformedURLException) {
            writeLog.log(this@WebPageView, this@WebPageView::class.java, "can't get host: $e")
        }
        if (mWebView.canGoBack()) {
            mWebView.loadUrl("javascript:app_interface.go_back();")
            return true
        }
        return false
    }

    /**
     * Only ACTION_DOWN of the back key is handled here. Both branches set backPressed and consume
     * the event. The key-up of back is passed on to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (mWebView.canGoBack()) {
                        backPressed = true
                        handleBackNavigation()
                        true
                    } else {
                        backPressed = true
                        finish()
                        true
                    }
                }
                else -> super.onKeyDown(keyCode, event)
            }
        } else super.onKeyDown(keyCode, event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        // Back presses go through onKeyDown alone, in place of the default dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onKeyDown(keyCode, event)
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Every item, even an unhandled one, is reported as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> if (mWebView.canGoBack()) {
                backPressed = true
                handleBackNavigation()
            } else {
                backPressed = true
                finish()
            }

            else -> {}
        }
        return true
    }


    override fun onDestroy() {
        super.onDestroy()
        // Example: loginType "apple" and the activity closed without back or Up: Login's handler
        // gets what=1 with pendingOrder as obj, and StartUp's handler is used only when Login's is
        // null. In every other case StartUp gets what=1 with no payload. The "apple" comparison is
        // case-sensitive.
        if (!backPressed && loginType != null && loginType.equals("apple")) {
            if (Login.loginHandler != null) {
                val msg = Message.obtain(Login.loginHandler, 1)
                msg.obj = pendingOrder
                msg.sendToTarget()
            } else {
                if (StartUp.sharedHandler != null) {
                    val msg = Message.obtain(StartUp.sharedHandler, 1)
                    msg.obj = pendingOrder
                    msg.sendToTarget()
                }
            }
        } else {
            if (StartUp.sharedHandler != null) {
                val msg = Message.obtain(StartUp.sharedHandler, 1)
                msg.sendToTarget()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Google Pay payment request
            1134 -> when (resultCode) {
                RESULT_OK ->
                    data?.let { intent ->
                        PaymentData.getFromIntent(intent)?.let { paymentData ->
                            handlePaymentSuccess(paymentData)
                        }
                    }
                AutoResolveHelper.RESULT_ERROR ->
                    data?.let { intent ->
                        val status = AutoResolveHelper.getStatusFromIntent(intent)
                        // The log records the status code and message; the page receives nothing
                        // on error.
                        if (status != null) {
                            writeLog.log(
                                this@WebPageView,
                                this@WebPageView::class.java,
                                "Google Pay API error, Error code: ${status.statusCode}, Message: ${status.statusMessage}",
                            )

                        }
                    }
            }
        }
    }

    /**
     * The full Google Pay JSON is inlined as the argument of the page's appGooglePayResponse. The
     * billing name is looked up first, so if paymentMethodData, info, billingAddress or name is
     * missing, the JSONException is logged and the page never gets the response.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        try {
            val paymentInfo = paymentData.toJson()

            JSONObject(paymentInfo).apply {
                getJSONObject("paymentMethodData").apply {
                    Log.d("BillingName", getJSONObject("info")
                        .getJSONObject("billingAddress").getString("name"))

                    mWebView.evaluateJavascript(
                        "GooglePayInstance.appGooglePayResponse($paymentInfo)",
                        null

                    )
                    writeLog.log(this@WebPageView, this@WebPageView::class.java,
                        "Payment successful sending data to webView!")


                    // This lookup runs after the page has been notified, so a missing token only
                    // produces the logged JSONException.
                    getJSONObject("tokenizationData").getString("token")
                    Log.d("Google Pay token", "received")
                }
            }
        } catch (e: JSONException) {
            writeLog.log(this@WebPageView, this@WebPageView::class.java,
                "Error in handlePaymentSuccess: $e")
        }
    }
}
