/*
 * Submits every purchase token to the backend in list order, and an empty list sends nothing.
 */
package app.sip

import com.melnerio.model.PurchaseTokenObject
import com.melnerio.ui.MainActivity

suspend fun MainActivity.syncPurchaseTokens(tokens: List<PurchaseTokenObject>) {
    for (tokenObject in tokens) {
        viewModel.sendOrderToBackend(tokenObject)
    }
}
