package app.sip

import app.PurchasesListener
import com.android.billingclient.api.QueryPurchasesParams
import com.melnerio.ui.MainActivity

fun queryInAppPurchases(host: MainActivity) {
    // Limits the query to one-time "inapp" products, excluding subscriptions; results are
    // delivered to the billing wrapper's listener. The wrapper connects when it is built.
    val params = QueryPurchasesParams.newBuilder().setProductType("inapp").build()
    val purchaseListener = PurchasesListener()
    host.billingClientWrapper.billingClient.queryPurchasesAsync(params, purchaseListener)
}
