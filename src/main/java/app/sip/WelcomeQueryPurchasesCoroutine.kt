package app.sip

import app.listeners.CallbackRouter
import com.melnerio.ui.Welcome
import tasks.BillingCallbackTask

suspend fun Welcome.queryPurchases() {
    val wrapper = billingClientWrapper
    wrapper.billingClient.c(BillingCallbackTask(27, wrapper))
    val builder = B1.n_2()
    // Queries only one-time in-app products, not subscriptions.
    builder.r = "inapp"
    val params = B1.o_2(builder)
    billingClientWrapper.billingClient.b(params, CallbackRouter(8, this))
}
