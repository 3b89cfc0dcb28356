/*
 * Shows the post-login welcome screen and drives the Google Play purchase flow through
 * WelcomeViewModel. Its up to two buttons come from a JSON array kept in the "welcome_buttons"
 * preferences. onCreate needs a stored session token, otherwise it logs out. With a token, it
 * registers itself as the static billing listener and observes unsent purchases, orders and
 * purchase tokens. On each resume it checks the customer id, queries purchases on the IO
 * dispatcher, and then either opens OrderStatus for a stored pending order or submits purchase
 * tokens. Billing callbacks are turned into values posted to the view model's LiveData, which the
 * observers then handle on the main thread.
 */
package com.melnerio.ui

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import app.analytics.GtmUtils
import databinding.WelcomeBinding
import logging.AppLogger
import app.billing.BillingClientWrapper
import app.billing.BillingListener
import app.billing.SessionHelper
import app.sip.ObserverFunctionWrapper
import app.sip.WelcomeResultObserver
import app.sip.WelcomeResultObserver3
import app.sip.WelcomeStateObserver
import app.sip.WelcomeOrderObserver
import app.sip.WelcomeUnsentPurchasesObserver
import app.sip.queryPurchases

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import app.clicks.ClickDispatcher
import androidx.lifecycle.ViewModelProvider
import app.billing.ActivityComponentHolder
import app.sip.ActivityInjectionCallback
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.model.CustomButton
import com.melnerio.model.PurchaseResult
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.ui.viewmodels.WelcomeViewModel

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class Welcome : AppCompatActivity(), BillingListener, GeneratedComponentManager<Any> {
    /** Set by ActivityInjectionCallback kind 5 once the members are injected. */
    @JvmField
    var injected = false
    /**
     * Created on first use under a lock; generatedComponent delegates to it.
     */
    private val componentManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityComponentManager(this) }

    init {
        // Must be registered before super.onCreate dispatches context-available listeners, because
        // onCreate uses the injected `useful` and UIManager.
        addOnContextAvailableListener(ActivityInjectionCallback(this, 5))
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Wraps Hilt's default activity factory with the component's view-model factory, so `by
     * viewModels()` builds WelcomeViewModel through it; the component must be an
     * ActivityComponentHolder or the cast throws.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    private lateinit var logout: ImageView
    private lateinit var firstBtn: Button
    private lateinit var secondBtn: Button
    lateinit var spinner: ProgressBar
    private lateinit var firstBtnRL: RelativeLayout
    private lateinit var secondBtnRL: RelativeLayout
    @Inject
    lateinit var gtmUtils: GtmUtils
    @Inject
    lateinit var UIManager: ManageUI
    @Inject
    lateinit var useful: SessionHelper
    @Inject
    lateinit var writeLog: AppLogger
    @Inject
    lateinit var billingClientWrapper: BillingClientWrapper
    /**
     * Read from "settings" in onCreate; onResume passes it to submitPurchaseToken.
     */
    private var sessionToken: String? = null
    private var binding: WelcomeBinding? = null
    val welcomeViewModel: WelcomeViewModel by viewModels()

    companion object {
        const val INITIAL_STATE = 0
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =  WelcomeBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        logout = binding!!.welcomeLogout
        firstBtn = binding!!.welcomeBtn1
        secondBtn = binding!!.welcomeBtn2
        spinner = binding!!.welcomeSpinner
        firstBtnRL = binding!!.welcomeBtn1Container
        secondBtnRL = binding!!.welcomeBtn2Container

        logout.setOnClickListener {
            useful.logOut(this@Welcome)
        }

        // A missing token reads as the "" default, so it logs out and returns before the listener
        // and observers are registered.
        val data: SharedPreferences = getSharedPreferences("settings", MODE_PRIVATE)
        sessionToken = data.getString("session_token", "")
        if (sessionToken == "") {
            useful.logOut(this@Welcome)
            return
        } else {
            Log.d("Welcome", "onResume: Customer ID is " + data.getString("customer_id", "") + " ")

        }

        // Static slot, so billing callbacks reach whichever Welcome set it last.
        BillingClientWrapper.listener = this@Welcome

        welcomeViewModel.repository.getUnsentPurchases().observe(this, ObserverFunctionWrapper(0, WelcomeUnsentPurchasesObserver(this) as (Any?) -> Unit))

        welcomeViewModel.orderLiveData.observe(this, ObserverFunctionWrapper(0, WelcomeOrderObserver(this) as (Any?) -> Unit))

        supportActionBar.apply {
            this?.setDisplayHomeAsUpEnabled(false)
            this?.title = getString(R.string.welcome)
        }

        // false means an empty or missing button list just leaves both containers hidden, with no
        // redirect.
        loadWelcomeButtons(false)

        welcomeViewModel.purchaseTokensLiveData.observe(this, ObserverFunctionWrapper(0, WelcomeStateObserver(this) as (Any?) -> Unit))
    }

    /**
     * Gson returns null for the "" default, which is handled like an empty array. Only with
     * redirectIfEmpty does an empty list record a non-fatal Crashlytics exception, open OldWelcome
     * with the stored email and finish. Example: a 2-entry array shows both containers, while a
     * 3-entry array fails the size == 2 check and shows only the first.
     */
    fun loadWelcomeButtons(redirectIfEmpty: Boolean) {
        val buttonsPreferences: SharedPreferences = getSharedPreferences("welcome_buttons", MODE_PRIVATE)

        val buttonsList: String? = buttonsPreferences.getString("welcome_buttons_list", "")
        val type = object : TypeToken<Array<CustomButton>>() {}.type

        val customButtonList: Array<CustomButton>?

        customButtonList = Gson().fromJson(buttonsList, type)

        if (customButtonList == null || customButtonList.isEmpty()) {
            if (!redirectIfEmpty) return
            FirebaseCrashlytics.getInstance().recordException(Exception("Redirect to old welcome"))
            val intent = Intent(this, OldWelcome::class.java)
            intent.putExtra("email", getSharedPreferences("settings", MODE_PRIVATE).getString("email", ""))
            startActivity(intent)
            finish()
        } else {
            if (customButtonList.isNotEmpty()) {
                val firstCustomButton: CustomButton = customButtonList[0]
                firstBtnRL.setupButton(firstBtn, firstCustomButton)
                if (customButtonList.size == 2) {
                    val secondCustomButton: CustomButton = customButtonList[1]
                    firstBtnRL.setupButton(firstBtn, firstCustomButton)
                    secondBtnRL.setupButton(secondBtn, secondCustomButton)
                }
            }
        }
    }

    /**
     * The click listener goes on the container, not the Button; the container is made visible only
     * once a button is assigned.
     */
    private fun RelativeLayout.setupButton(btn: Button, customButton: CustomButton) {
        btn.text = customButton.label
        this.visibility = View.VISIBLE
        this.setOnClickListener(ClickDispatcher(23, this@Welcome))
    }

    /**
     * The back key does not finish the activity here: it opens a non-cancelable exit dialog with
     * no cancel button, whose click goes to WelcomeResultObserver, and the event is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (event.action == KeyEvent.ACTION_DOWN) {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    UIManager.customDialog(
                        this,
                        getString(R.string.exit_message),
                        isCancelable = false,
                        onClick = WelcomeResultObserver(this@Welcome),
                        hideCancelButton = true
                    )
                    return true
                }
                else -> super.onKeyDown(keyCode, event)
            }
        } else super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        val data: SharedPreferences = getSharedPreferences("settings", MODE_PRIVATE)
        val customerID = data.getString("customer_id", "")
        Log.d("Welcome", "onResume: Customer ID is "+customerID+" ")
        // The dialog is shown without stopping the rest of onResume, so the purchase query and the
        // pending-order check still run.
        if (customerID.isNullOrEmpty()) {
            MainActivity.activityAlive = false
            val message = resources.getString(R.string.session_expired)
            val accept = resources.getString(R.string.relogin)

            UIManager.customDialog(
                this,
                message,
                positiveButtonTitle = accept,
                icon = R.drawable.ic_disconnect,
                isCancelable = false,
                onClick = WelcomeResultObserver3(this),
                hideCancelButton = true
            )
            writeLog.log(this@Welcome, this@Welcome::class.java,
                "Sesion expired message shown.")
        }
        // Runs queryPurchases on the IO dispatcher in a fresh scope created on each resume, off
        // the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            queryPurchases()
        }
        val pendingOrder: String? = data.getString("pending_order", "")
        // A stored order sends the user to OrderStatus with CLEAR_TOP and finishes, returning
        // before the screen-view event is logged; the "" default means no pending order.
        if (pendingOrder != "") {
            val homeIntent = Intent(this@Welcome, OrderStatus::class.java)
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            homeIntent.putExtra("pending_order", pendingOrder)
            startActivity(homeIntent)
            finish()
            return
        } else {
            welcomeViewModel.submitPurchaseToken(this, sessionToken!!)
        }
        gtmUtils.logScreenView(this@Welcome, "welcome", false)
    }

    /**
     * Maps Play billing states: PURCHASED to Success, PENDING to Loading, and any other state to
     * Error carrying the state number. postValue can be called from a non-main thread and delivers
     * on the main thread; posts made in quick succession may collapse into the latest value.
     */
    override fun onPurchaseUpdated(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                welcomeViewModel.purchaseStateLiveData.postValue(PurchaseResult.Success(data = purchase))
            }
            Purchase.PurchaseState.PENDING -> {
                welcomeViewModel.purchaseStateLiveData.postValue(PurchaseResult.Loading(data = purchase))
            }
            else -> {
                welcomeViewModel.purchaseStateLiveData.postValue(PurchaseResult.Error("Unspecified state - ${purchase.purchaseState}"))
            }
        }
    }

    /**
     * Posted rather than set, for the same cross-thread reason; the order observer registered in
     * onCreate receives it.
     */
    override fun onOrderCreated(order: ResultCreateGoogleOrder) {
        welcomeViewModel.orderLiveData.postValue(order)
    }

    /**
     * Billing setup results are received but not acted on here.
     */
    override fun onBillingSetup(billingResult: BillingResult) {
    }
}
