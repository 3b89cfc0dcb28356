/*
 * Shows the outcome of an order and keeps polling its status while it is pending. onCreate takes
 * the status and order id from the extras, or the order id from the "pending_order" preference. A
 * pending status with an empty order id sends the user back to Welcome. Each result observed from
 * OrderStatusViewModel.statusLiveData goes through showOrderStatus, which updates the views and
 * swaps the activity's intent for the start-calling button's destination. While a result is null
 * or pending and the activity has been resumed, statusPoller is queued on handler after
 * pollDelayMs. onDestroy removes any queued tick.
 */
package com.melnerio.ui

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.analytics.GtmUtils
import app.billing.SessionHelper
import logging.AppLogger
import app.orders.OrderStatusViews
import com.melnerio.R
import com.melnerio.ui.viewmodels.OrderStatusViewModel
import dagger.hilt.android.AndroidEntryPoint
import androidx.lifecycle.ViewModelProvider
import app.billing.ActivityComponentHolder
import com.melnerio.managers.ManageUI
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import javax.inject.Inject
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

@AndroidEntryPoint
class OrderStatus : AppCompatActivity(), GeneratedComponentManager<Any> {
    private val componentManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityComponentManager(this) }
    /**
     * Makes the listener assign the fields only on its first run, even if it is called again.
     */
    private var injected = false

    init {
        // The members come from the activity component once the context is available.
        addOnContextAvailableListener {
            if (!injected) {
                injected = true
                val component = (generatedComponent() as ActivityComponentHolder).component
                gtmUtils = component.gtmUtils()
                useful = component.useful()
                writeLog = component.writeLog()
                dialogHelper = component.manageUI()
            }
        }
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    @Inject
    lateinit var dialogHelper: ManageUI

    /** The dialog helper of the logout confirmation (OrderStatusClickListener kind 0). */
    fun requireDialogHelper(): ManageUI = dialogHelper

    /** Pin of a successful order, set by the CallbackLambda kind 15 observer. */
    var pin: String? = null

    /** Invoice address of the order; the status result carries none yet, so it stays null. */
    var invoiceUrl: String? = null

    /** A reload (OrderStatusClickListener kind 1) is allowed while the order is still pending. */
    val canReload: Boolean
        get() = status == "pending"

    /** True while the status is being re-polled. */
    val isPolling: Boolean
        get() = resumed && handler != null

    /** Drops any queued polling tick. */
    fun stopChecking() {
        // Keeps handler, so the observer can queue statusPoller again on the next pending result.
        handler?.removeCallbacks(statusPoller)
    }
    var status: String? = null
    var pendingOrder: String? = null
    var orderNumber: String? = null

    private var binding: OrderStatusViews? = null

    private lateinit var startCallingBtn: Button
    private lateinit var statusImg: ImageView
    private lateinit var logOutImg: ImageView
    private lateinit var orderStatusTV: TextView
    private lateinit var invoiceTV: TextView
    private lateinit var productNameTV: TextView
    private lateinit var failedMessageTV: TextView
    private lateinit var orderValueTV: TextView
    private lateinit var totalContainerRL: RelativeLayout

    @Inject
    lateinit var gtmUtils: GtmUtils

    @Inject
    lateinit var useful: SessionHelper
    @Inject
    lateinit var writeLog: AppLogger

    private var resumed = false

    // Polling
    var handler: Handler? = null
    /**
     * Every re-queue in the observer uses this value. Nothing in this class changes it, so
     * successive checks are 3000 ms apart.
     */
    var pollDelayMs = 3000 // start at 3s

    // ViewModel
    private val viewModel: OrderStatusViewModel by viewModels()

    /**
     * The button stays clickable when disabled, but its listener does nothing until
     * showOrderStatus enables it for a final status.
     */
    private var callEnabled = false

    /**
     * Polling tick: asks the view model for the current status of the pending order.
     */
    val statusPoller = Runnable {
        try {
            // A null pendingOrder throws here, and the catch records and logs it. The tick never
            // queues itself; only the observer posts the next one.
            viewModel.checkOrderStatus(this@OrderStatus, pendingOrder!!)
        } catch (ex: Exception) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex)
            writeLog.log(this@OrderStatus, OrderStatus::class.java, "Polling Order Error - ${ex.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = OrderStatusViews.inflate(layoutInflater)
        setContentView(binding!!.root)

        startCallingBtn = binding!!.welcomeBtn1Text
        statusImg = binding!!.osIcon
        logOutImg = binding!!.osLogout
        orderStatusTV = binding!!.osStatus
        invoiceTV = binding!!.osInvoice
        productNameTV = binding!!.osProductName
        failedMessageTV = binding!!.osErrorMessage
        orderValueTV = binding!!.voiceOrderValue
        totalContainerRL = binding!!.osTotalContainer

        // Clears the saved order so a later pending launch cannot resume it, then returns to
        // Welcome with CLEAR_TOP.
        logOutImg.setOnClickListener {
            clearPendingOrder()
            val intent = Intent(this, Welcome::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            finish()
        }

        startCallingBtn.setOnClickListener {
            if (callEnabled) {
                // Starts the activity's current intent. callEnabled only becomes true in the
                // successful or failed branch, which first replaced it with a MainActivity or
                // Welcome intent.
                this@OrderStatus.startActivity(intent)
                finish()
            }
        }


        invoiceTV.setOnClickListener {
            val i = Intent(this, DownloadInvoice::class.java)
            // invoiceUrl is never assigned in this class, so the "url" extra here is null.
            i.putExtra("url", invoiceUrl)
            startActivity(i)
        }

        // Defaults to pending, so a launch without a "status" extra is treated as a pending order.
        status = "pending"
        // The no-argument constructor binds to the current thread's looper, which is the main
        // thread inside onCreate, so ticks run on the main thread.
        handler = Handler()

        intent.extras?.let { extras ->
            if (intent.hasExtra("status")) {
                status = extras.getString("status")
            }
            // The order id extra is read only for a pending status. A final status with no saved
            // order keeps pendingOrder as "", and no check is started for it.
            if (status != null && status == "pending") {
                pendingOrder = extras.getString("pending_order")
            }
        }

        if (pendingOrder == null){
            // The "" default covers a missing preference. For example, with no extras and nothing
            // saved, status is "pending" and pendingOrder is "", so the redirect below runs.
            pendingOrder = getSharedPreferences("settings", MODE_PRIVATE).getString("pending_order", "")
        }

        // The return stops the observer registration and the first status check from running for a
        // screen that is already finishing.
        if (status == "pending" && pendingOrder == "") {
            val intent = Intent(this, Welcome::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            finish()
            return
        }

        // Shows the pending state with the generic failure text and no amount or product name
        // until the first result arrives.
        showOrderStatus(status, getString(R.string.failed_message), null, null)

        // Observe ViewModel results; keep polling while the order is still pending
        viewModel.statusLiveData.observe(this@OrderStatus) { orderData ->
            if (orderData?.status == "successful") {
                // As the status observer CallbackLambda kind 15 does: the order gave the account
                // its PIN, so MainActivity no longer sends it back to Welcome and this order.
                getSharedPreferences("settings", MODE_PRIVATE).edit().putBoolean("has_pin", true).apply()
            }
            // A null result leaves the views unchanged but still counts as pending for the
            // re-queue below.
            if (orderData != null) {
                showOrderStatus(
                    orderData.status,
                    orderData.message,
                    orderData.amount,
                    orderData.productName
                )
            }
            // A result delivered before the first onResume finds resumed false and queues no
            // further tick.
            if ((orderData == null || orderData.status == "pending") && resumed) {
                handler?.postDelayed(statusPoller, pollDelayMs.toLong())
            }
        }

        // Kick off; a final status given in the extras has no order to poll
        if (status == "pending") viewModel.checkOrderStatus(this@OrderStatus, pendingOrder!!)
    }

    // ---------------------------------------------------------------
    // UI
    // ---------------------------------------------------------------
    fun showOrderStatus(status: String?, reason: String?, orderValue: String?, productName: String?) {
        // Each optional value overwrites its view only when non-null. A later result without an
        // amount therefore keeps the total shown earlier.
        reason?.let { failedMessageTV.text = it }

        orderValue?.let {
            orderValueTV.text = it
            totalContainerRL.visibility = View.VISIBLE
        }

        productName?.let {
            productNameTV.text = it
            productNameTV.visibility = View.VISIBLE
        }

        if (status == "successful") {
            orderStatusTV.text = getString(R.string.successful)
            statusImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.success))
            invoiceTV.visibility = View.VISIBLE
            // Replacing intent changes what getIntent returns from here on, and it sets where the
            // start-calling button goes.
            intent = Intent(this, MainActivity::class.java)
            setStartCallingEnabled(true)

        } else if (status == "failed") {
            orderStatusTV.text = getString(R.string.failed)
            statusImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.failure))
            invoiceTV.visibility = View.GONE
            intent = Intent(this, Welcome::class.java)
            // On failure, the button is relabelled with the FAQ text, but it still leads back to
            // Welcome.
            startCallingBtn.setText(R.string.f_a_q)
            setStartCallingEnabled(true)
        } else {
            // Any other status, including null or an unknown string, shows as pending and disables
            // the button. The invoice link's visibility is left as it was.
            orderStatusTV.text = getString(R.string.pending)
            statusImg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pending))
            setStartCallingEnabled(false)
        }
    }

    // ---------------------------------------------------------------
    // Call Button
    // ---------------------------------------------------------------
    private fun setStartCallingEnabled(enabled: Boolean) {
        // The alpha only dims the button. The click listener checks callEnabled.
        if (enabled) {
            startCallingBtn.alpha = 1.0f
            callEnabled = true
        } else {
            startCallingBtn.alpha = 0.5f
            callEnabled = false
        }
    }

    private fun clearPendingOrder(){
        val editor = getSharedPreferences("settings", MODE_PRIVATE).edit()
        // Stores "" instead of removing the key, which onCreate's pending check treats the same as
        // no order.
        editor.putString("pending_order", "")
        editor.apply()
        writeLog.log(this, OrderStatus::class.java,"Remove pending order from the memory")
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        gtmUtils.logScreenView(this, "order_status", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        resumed = false
        // Removing statusPoller and nulling handler makes later handler?.postDelayed calls from
        // the observer do nothing, and makes isPolling false.
        handler?.let {
            it.removeCallbacks(statusPoller)
            handler = null
        }
    }
}
