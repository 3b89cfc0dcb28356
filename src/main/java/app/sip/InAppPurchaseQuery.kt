package app.sip

import app.billing.BillingCallbackTask
import app.billing.ProductTypeBuilder
import app.billing.PurchaseQueryParams
import app.login.InAppQueryListener
import com.melnerio.ui.MainActivity

fun queryInAppPurchases(host: MainActivity) {
    with(BillingCallbackTask(27, host.billingClientWrapper)) {
        host.billingClientWrapper.billingClient!!.connect(this)
    }
    // Limits the query to one-time "inapp" products, excluding subscriptions; results are
    // delivered to InAppQueryListener.
    val params = PurchaseQueryParams(ProductTypeBuilder().apply { productType = "inapp" })
    val purchaseListener = InAppQueryListener(host)
    host.billingClientWrapper.billingClient!!.queryPurchases(params, purchaseListener)
}
