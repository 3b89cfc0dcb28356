package app.sip

import app.listeners.CallbackRouter
import com.android.billingclient.api.QueryPurchasesParams
import com.melnerio.ui.Welcome

suspend fun Welcome.queryPurchases() {
    // The wrapper starts its own connection when it is built.
    val builder = QueryPurchasesParams.newBuilder()
    // Queries only one-time in-app products, not subscriptions.
    builder.setProductType("inapp")
    val params = builder.build()
    billingClientWrapper.billingClient.queryPurchasesAsync(params, CallbackRouter<Any>(8, this))
}
