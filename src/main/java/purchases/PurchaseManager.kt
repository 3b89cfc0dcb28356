package purchases

import android.app.Dialog
import app.clicks.ClickDispatcher
import app.sip.InAppPurchaseHandler
import app.sip.ObserverFunctionWrapper
import com.melnerio.ui.InAppPurchaseActivity
import javax.inject.Inject

/**
 * Ties an InAppPurchaseActivity's view model to its handlers: product codes to the Play query,
 * the selected product to the purchase button, purchase results to the order dialog.
 */
class PurchaseManager @Inject constructor() {

    /** The order dialog on screen, set by ProcessOrderDialog; dismissed once the server answers. */
    var dialog: Dialog? = null

    fun observePurchases(activity: InAppPurchaseActivity) {
        val viewModel = activity.viewModel
        viewModel.productIds.observe(activity, ObserverFunctionWrapper(11, InAppPurchaseHandler(activity, 1) as (Any?) -> Unit))
        viewModel.onProductLiveData.observe(activity, ObserverFunctionWrapper(11, InAppPurchaseHandler(activity, 3) as (Any?) -> Unit))
        viewModel.purchaseResultLiveData.observe(activity, ObserverFunctionWrapper(11, InAppPurchaseHandler(activity, 4) as (Any?) -> Unit))
        // The purchase button starts the Play billing flow for the selected product.
        activity.binding.purchase.setOnClickListener(ClickDispatcher(10, activity))
    }
}
