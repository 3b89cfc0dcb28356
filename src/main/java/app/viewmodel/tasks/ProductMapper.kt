/*
 * Maps billing results for the in-app purchase screen. Kind 0 wraps each ProductDetails in a
 * VoiceProduct with the flag false; any other kind collects the productId of each ProductCodeAndId
 * entry.
 */
package app.viewmodel.tasks

import com.melnerio.model.ProductCodeAndId
import com.melnerio.model.VoiceProduct
import com.melnerio.ui.viewmodels.InAppPurchaseViewModel

class ProductMapper(private val viewModel: InAppPurchaseViewModel, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(input: Any?): Any? {
        return when (this.kind) {
            0 -> {
                val products = java.util.ArrayList<VoiceProduct>()
                val response = (input as List<com.android.billingclient.api.ProductDetails>).iterator()
                while (response.hasNext()) {
                    products.add(VoiceProduct(response.next(), false))
                }
                return products
            }
            else -> {
                val productIds = ArrayList<Any?>()
                // A null input list returns null before any work is done.
                val iterator = (input as List<ProductCodeAndId>?)?.iterator() ?: return null
                while (iterator.hasNext()) {
                    productIds.add(iterator.next().productId)
                }
                val ids = productIds.toList()
                // An empty result also becomes null, so callers get null for both null and empty
                // input, whereas kind 0 returns an empty list for an empty input.
                return if (ids.isNotEmpty()) ids else null
            }
        }
    }
}
