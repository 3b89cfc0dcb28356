package app.sip

import com.melnerio.model.PurchaseTokenObject
import com.melnerio.ui.Welcome

/**
 * Calls createGoogleOrder for each token in list order, one after another, and an empty list does
 * nothing.
 */
suspend fun sendPurchaseTokens(list: List<PurchaseTokenObject>, activity: Welcome) {
    for (token in list) {
        activity.welcomeViewModel.createGoogleOrder(token)
    }
}
