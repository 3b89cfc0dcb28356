package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.melnerio.model.ResultCreateGoogleOrder

/** What BillingClientWrapper tells the screen that is buying (Welcome, MainActivity, InAppPurchaseActivity). */
interface BillingListener {
    /** The result of connecting to Play Billing (BILLING_UNAVAILABLE where no Play Store answers). */
    fun onBillingSetup(billingResult: BillingResult) {}

    fun onPurchaseUpdated(purchase: Purchase)

    /** Welcome buys nothing itself and keeps this empty. */
    fun onPurchaseFailed(billingResult: BillingResult) {}

    fun onOrderCreated(order: ResultCreateGoogleOrder)
}
