package app.sip

import com.android.billingclient.api.Purchase
import com.melnerio.ui.Welcome

/**
 * Looks up the stored token that matches the Play purchase's token string and creates a backend
 * order from it, while an unknown purchase is ignored.
 */
suspend fun verifyPurchase(activity: Welcome, purchase: Purchase) {
    val viewModel = activity.welcomeViewModel
    val token = viewModel.getPurchaseTokenById(purchase.purchaseToken)
    if (token != null) {
        activity.welcomeViewModel.createGoogleOrder(token)
    }
}
