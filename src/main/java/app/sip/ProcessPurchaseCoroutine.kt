package app.sip

import com.android.billingclient.api.Purchase
import com.melnerio.ui.MainActivity

suspend fun MainActivity.processPurchase(purchase: Purchase) {
    // Match purchase to its stored token and initiate backend order submission
    val purchaseToken = viewModel.getPurchaseTokenById(purchase.purchaseToken)
    // When no stored token matches the purchase, nothing is sent.
    viewModel.sendOrderToBackend(purchaseToken ?: return)
}
