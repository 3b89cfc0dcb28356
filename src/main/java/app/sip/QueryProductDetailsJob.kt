package app.sip

import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.QueryProductDetailsParams
import com.melnerio.ui.InAppPurchaseActivity
import kotlinx.coroutines.CompletableDeferred

class QueryProductDetailsJob(
    private val activity: InAppPurchaseActivity,
    private val request: QueryProductDetailsParams.Builder
) {

    /**
     * This returns whatever result reaches the listener, including the failure results of a
     * client that is not ready or does not support the query, which carry an empty list.
     */
    suspend fun run(): ProductDetailsResult {
        val billingClientWrapper = activity.billingClientWrapper
        val queryProductDetailsRequest = request.build()
        val response = CompletableDeferred<ProductDetailsResult>()

        // The listener completes the deferred response
        val listener = ProductDetailsResponseListener { billingResult, productDetailsList ->
            response.complete(ProductDetailsResult(billingResult, productDetailsList))
        }
        val billingClient = billingClientWrapper.billingClient

        billingClient.queryProductDetailsAsync(queryProductDetailsRequest, listener)

        return response.await()
    }
}
