package app.sip

import B1.b_2
import B1.j
import B1.p_2
import B1.q_2
import B1.w_2
import B1.y_2
import app.billing.ProductDetailsParams
import app.scope.TypedHolder
import com.google.android.gms.internal.play_billing.o_2
import com.melnerio.ui.InAppPurchaseActivity
import kotlinx.coroutines.CompletableDeferred

class QueryProductDetailsJob(
    private val activity: InAppPurchaseActivity,
    private val request: TypedHolder
) {

    /**
     * This returns whatever result reaches the listener, including the failure results below,
     * which carry an empty list.
     */
    suspend fun run(): j {
        val billingClientWrapper = activity.billingClientWrapper
        val queryProductDetailsRequest = ProductDetailsParams(request)
        val response = CompletableDeferred<j>()

        // The listener completes the deferred response
        val listener = b_2().apply {
            q = response
        }
        val billingClient = billingClientWrapper.billingClient

        // Each failing branch passes its result to i and, with an empty list, to the listener. The
        // await below is then answered without a query.
        if (!billingClient.a()) {
            // Client not ready
            val result = y_2.h
            billingClient.i(w_2.a(2, 7, result))
            listener.a(result, ArrayList())
        } else if (!billingClient.p) {
            o_2.f("BillingClient", "Querying product details is not supported.")
            val result = y_2.n
            billingClient.i(w_2.a(20, 7, result))
            listener.a(result, ArrayList())
        } else if (billingClient.h(
                q_2(billingClient, queryProductDetailsRequest, listener, 0),
                30000L,
                p_2(billingClient, 2, listener),
                billingClient.d()
            ) == null
        ) {
            // The query could not be scheduled
            val result = billingClient.f()
            billingClient.i(w_2.a(25, 7, result))
            listener.a(result, ArrayList())
        }

        return response.await()
    }
}
