/*
 * Feeds a purchase into the wrapper's handling as if Play Billing had reported OK, after setting
 * the class-level listener on BillingClientWrapper so that handlePurchase reports to this
 * listener.
 */
package app.billing

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import app.billing.BillingListener

internal suspend fun handlePurchaseUpdate(
    billingClientWrapper: BillingClientWrapper,
    purchase: Purchase,
    listener: BillingListener) {
    Log.d("BillingClientWrapper", "onPurchasesUpdated: PURCHASE HANDLED!")
    BillingClientWrapper.listener = listener
    billingClientWrapper.handlePurchase(purchase, BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build())
}
