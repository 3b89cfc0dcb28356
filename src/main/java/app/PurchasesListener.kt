package app

import app.billing.BillingClientWrapper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener

/** Hands the purchases that a query finds to the screen that listens to the billing wrapper. */
class PurchasesListener : PurchasesResponseListener {
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            purchases.forEach { BillingClientWrapper.listener?.onPurchaseUpdated(it) }
        }
    }
}
