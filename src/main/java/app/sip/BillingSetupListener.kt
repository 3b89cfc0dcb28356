package app.sip

import android.util.Log
import app.billing.BillingClientWrapper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

/**
 * Runs onReady once the billing client is set up; any other setup result is passed to the
 * wrapper's listener and logged.
 */
class BillingSetupListener(val onReady: Runnable) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            onReady.run()
        } else {
            BillingClientWrapper.listener?.onBillingSetup(billingResult)
            Log.d("InAppPurchaseActivity", "onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}")
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.d("InAppPurchaseActivity", "onBillingServiceDisconnected")
    }
}
