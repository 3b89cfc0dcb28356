/*
 * Connects to the Play Billing service when the singleton is created, receives purchase updates
 * from it and turns each purchase into a locally saved record, sending paid purchases on to a
 * backend order call. Purchases arrive in onPurchasesUpdated, which launches handlePurchase on an
 * IO coroutine for each purchase; handlePurchase saves a PurchaseTokenObject through the
 * repository, then branches on the purchase state and reports to the companion listener. That
 * listener is static, so whatever BillingListener is assigned there receives setup results,
 * updates, failures and created orders. The lateinit fields must be assigned before a purchase
 * update arrives, because handlePurchase and sendOrderToBackend read them.
 */
package app.billing

import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.melnerio.model.PurchaseTokenObject
import com.melnerio.retrofit.ApiCallsRef
import dagger.hilt.android.qualifiers.ApplicationContext
import data.PreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BillingClientWrapper @Inject constructor(@ApplicationContext val context: Context) : PurchasesUpdatedListener {

    // Assigned by whoever builds the wrapper, like the fields below.
    lateinit var apiCalls: ApiCallsRef
    /**
     * Built in init with this wrapper as its purchases listener, so every purchase result reaches
     * onPurchasesUpdated.
     */
    val billingClient: BillingClient
    lateinit var useful: SessionHelper
    lateinit var repository: PreferencesRepository


    lateinit var writeLog: AppLogger

    init {
        // Pending purchases are enabled for one-time products and prepaid plans, which is how a
        // purchase in PENDING state can reach handlePurchase.
        val pendingPurchasesParams = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .enablePrepaidPlans()
            .build()

        billingClient = BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases(pendingPurchasesParams)
            .build()
        // The connection starts as soon as the singleton is constructed; this path reads only the
        // companion listener, not the lateinit fields.
        startConnectionWithRetry()
    }

    // Stores the purchase locally, then reacts to its state.
    internal suspend fun handlePurchase(purchase: Purchase, billingResult: BillingResult) {

        writeLog.log(
            context,
            BillingClientWrapper::class.java,
            "handlePurchase: Purchase state is ${purchase.purchaseState} and order ID is ${purchase.orderId}"
        )

        val purchaseToken: String = purchase.purchaseToken
        // Only the first product id is recorded, even when a purchase covers several products.
        val productId = purchase.products[0]
        // Device time at handling, not the time carried inside the Purchase.
        val purchaseTimestamp: Long = System.currentTimeMillis()
        val customerSessionData = useful.getCustomerSessionId(context)
        val storeIdData = SessionHelper.getStoredStoreId(context)
        val appVersion = SessionHelper.getAppVersionName(context)
        val sessionToken = SessionHelper.getSessionToken(context)
        val billingInfo = SessionHelper.getBillingInfo(context)

        // The false and 0L arguments are the same for every new record built here.
        val purchaseRecord = PurchaseTokenObject(
            purchaseToken,
            productId,
            purchaseTimestamp,
            false,
            0L,
            customerSessionData,
            storeIdData,
            appVersion,
            billingInfo,
            sessionToken
        )
        // The save runs in its own detached scope, so handlePurchase goes on without waiting and
        // the save is not ordered against the backend call below.
        CoroutineScope(Dispatchers.IO).launch {
            repository.savePurchase(purchaseRecord)
        }



        // The when has no else branch: any other state value ends here with no listener call,
        // after the record has already been saved.
        when (purchase.purchaseState) {
            Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                Log.d(
                    "BillingClientWrapper",
                    "handlePurchase: Purchase state is ${purchase.purchaseState}"
                )

                listener?.onPurchaseFailed(billingResult)
            }

            Purchase.PurchaseState.PENDING -> {
                Log.d(
                    "BillingClientWrapper",
                    "handlePurchase: PURCHASE TOKEN is ${purchase.purchaseToken}"
                )
                listener?.onPurchaseUpdated(purchase)
            }

            Purchase.PurchaseState.PURCHASED -> {

                Log.d(
                    "BillingClientWrapper",
                    "handlePurchase: purchase json is: ${purchase.originalJson}"
                )

                // This suspends until the backend call returns, so onPurchaseUpdated for a
                // purchased item fires only after sendOrderToBackend finishes.
                sendOrderToBackend(purchase.purchaseToken, productId!!)
                listener?.onPurchaseUpdated(purchase)
            }
        }
    }

    // Tries to connect up to MAX_RETRIES times until the setup succeeds; the listener hears each
    // setup result.
    private fun startConnectionWithRetry() {
        // The count starts at 1, so with MAX_RETRIES at 3 the loop condition holds while the count
        // is 1, 2 or 3; each failed setup, disconnection or thrown exception adds one.
        var retryCount = 1
        var connectionSuccess = false

        do {
            try {
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        listener?.onBillingSetup(billingResult)
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // Set from inside the callback object, which captures this local
                            // variable together with retryCount.
                            connectionSuccess = true
                        } else {
                            retryCount++
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        retryCount++
                    }
                })
            } catch (e: Exception) {
                e.message?.let {
                    Log.e("BillingClientWrapper", it)
                }
                retryCount++
            }
        } while (retryCount <= MAX_RETRIES && !connectionSuccess)
    }

    // Same retry loop, running the callback once the connection is set up.
    private fun queryPurchasesWithRetry(callback: () -> Unit) {
        var retryCount = 1
        var connectionSuccess = false

        do {
            try {
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            connectionSuccess = true
                            // The callback runs only after an OK setup result and is never called
                            // on failure.
                            callback()
                        } else {
                            retryCount++
                        }
                    }

                    override fun onBillingServiceDisconnected() {
                        retryCount++
                    }
                })
            } catch (e: Exception) {
                (e.message)?.let {
                    Log.e("BillingClientWrapper", it)
                }
                retryCount++
            }
        } while (retryCount <= MAX_RETRIES && !connectionSuccess)
    }

    /** Sales */

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val billingResponseCode = billingResult.responseCode

        // An OK code with a null purchase list skips this branch and falls to the final one, so it
        // is reported as a failure.
        if (billingResponseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            for (purchase in purchases) {
                // Each purchase gets its own coroutine, so several purchases are handled
                // concurrently and in no fixed order.
                CoroutineScope(Dispatchers.IO).launch {
                    handlePurchase(purchase, billingResult)
                }
            }
        } else if (billingResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user canceling the purchase flow.
            listener?.onPurchaseFailed(billingResult)

        } else {
            // Handle any other error codes.
            listener?.onPurchaseFailed(billingResult)

        }
    }

    private suspend fun sendOrderToBackend(purchaseToken: String, productId: String) {
        val responseOrder = apiCalls.createGoogleOrder(
            context,
            productId,
            purchaseToken,
            SessionHelper.getBillingInfo(context),
            useful.getCustomerSessionId(context),
            SessionHelper.getSessionToken(context)
        )

        // A null response is only logged; the listener hears nothing about it.
        if (responseOrder == null) {
            writeLog.log(
                context,
                BillingClientWrapper::class.java,
                "sendOrderToBackend: Response from backend is null"
            )

        } else {

            val resultSavePurchase = withContext(Dispatchers.IO) {
                repository.getPurchaseByToken(purchaseToken)
            }

            // The backend response is passed to the listener exactly as createGoogleOrder returned
            // it.
            listener?.onOrderCreated(responseOrder)

        }
    }

    companion object {
        /**
         * Shared by every caller; while it is null, each listener?. call above does nothing and
         * the event is not delivered.
         */
        var listener: BillingListener? = null
        private const val MAX_RETRIES = 3
    }
}
