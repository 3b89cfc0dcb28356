/*
 * Handles one observed value for an InAppPurchaseActivity, with the branch fixed by kind when the
 * handler is built. Kinds 0 and 2 switch between the history list and the empty description. Kind
 * 1 connects the billing client and then runs ProcessPurchasesJob for the product codes. Kind 3
 * stores the selected ProductDetails in billingBinding, toggles the purchase button and chains a
 * kind-0 handler onto the converted credits. Any other kind treats the value as a PurchaseResult,
 * shows ProcessOrderDialog through processOrderDialog and, depending on the outcome, observes
 * purchaseState or returns to MainActivity.
 */
package app.sip

import android.content.Intent
import android.util.Log
import android.view.View
import androidx.lifecycle.map
import app.callbacks.ResultCallback
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.melnerio.model.PurchaseResult
import com.melnerio.ui.InAppPurchaseActivity
import com.melnerio.ui.MainActivity
import app.analytics.GtmUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Observer callbacks of InAppPurchaseActivity.
 *
 * Branches:
 *  0, 2 — show the product list or the empty description
 *  1    — query the given product codes through the billing client
 *  3    — selected product, enables or disables the purchase button
 *  else — purchase result
 */
class InAppPurchaseHandler(
    val activity: InAppPurchaseActivity,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        // A value whose type does not match the cast of its branch throws ClassCastException
        // there.
        when (kind) {
            0 -> {
                // A null or empty list shows the description. A list of two purchases hides the
                // description and shows the history.
                val purchaseList = value as List<*>?
                if (purchaseList != null && purchaseList.isNotEmpty()) {
                    InAppPurchaseActivity.showProducts(activity, purchaseList)
                    activity.binding.description.visibility = View.GONE
                    activity.binding.history.visibility = View.VISIBLE
                } else {
                    activity.binding.history.visibility = View.GONE
                    activity.binding.description.visibility = View.VISIBLE
                }
                return Unit
            }
            1 -> {
                val productList = value as List<*>?
                if (productList != null) {
                    // firstOrNull is null both for an empty list and for a list whose first
                    // element is null. In both cases the branch only logs, for example "First
                    // element is null" for an empty list.
                    if (productList.firstOrNull() == null) {
                        Log.d("InAppPurchaseActivity", "onCreate: First element is " + productList.firstOrNull())
                    } else {
                        if (productList.isNotEmpty()) {
                            val wrapper = activity.billingClientWrapper
                            // The Runnable goes to BillingSetupListener, which startConnection
                            // receives as its listener. ProcessPurchasesJob is launched in a new
                            // main-dispatcher scope only when that Runnable runs, not during
                            // invoke.
                            val callback = Runnable { CoroutineScope(Dispatchers.Main).launch { ProcessPurchasesJob(productList as List<String?>, activity).run() } }
                            val listener = BillingSetupListener(callback)
                            wrapper.billingClient.startConnection(listener)
                        }
                        Log.d("InAppPurchaseActivity", "onCreate: Products code are $productList")
                    }
                }
                return Unit
            }
            2 -> {
                val purchaseList = value as List<*>?
                if (purchaseList != null && purchaseList.isNotEmpty()) {
                    InAppPurchaseActivity.showProducts(activity, purchaseList)
                    activity.binding.description.visibility = View.GONE
                    activity.binding.history.visibility = View.VISIBLE
                } else {
                    activity.binding.history.visibility = View.GONE
                    activity.binding.description.visibility = View.VISIBLE
                }
                return Unit
            }
            3 -> {
                val productInfo = value as ProductDetails?
                if (productInfo != null) {
                    activity.billingBinding = productInfo
                    val model = activity.viewModel
                    // Converted credits are mapped through ResultCallback together with the
                    // selected product. The mapped LiveData is then observed with a kind-0
                    // handler, so its output reaches the list-or-description branch.
                    val creditsObservable = model.convertedCredits.map(ResultCallback(model, 9, productInfo))
                    creditsObservable.observe(activity, ObserverFunctionWrapper(11, InAppPurchaseHandler(activity, 0) as (Any?) -> Unit))
                    // A selected product gives an enabled button at full alpha. A null product
                    // disables the button and dims it to 0.5.
                    activity.binding.purchase.isEnabled = true
                    activity.binding.purchase.alpha = 1.0f
                    activity.binding.description.visibility = View.GONE
                } else {
                    activity.binding.description.visibility = View.VISIBLE
                    activity.binding.purchase.isEnabled = false
                    activity.binding.purchase.alpha = 0.5f
                }
                return Unit
            }
            else -> {
                val purchaseResult = value as PurchaseResult
                // Each call creates and shows a new dialog, and the new dialog replaces the
                // earlier reference held in processOrderDialog.
                val dialog = ProcessOrderDialog()
                activity.processOrderDialog = dialog
                dialog.show(activity.supportFragmentManager, "ProcessOrderDialog")
                // Loading skips both branches and reaches the dismissal at the end. Success and
                // every other result dismiss the dialog first.
                if (purchaseResult !is PurchaseResult.Loading) {
                    if (purchaseResult is PurchaseResult.Success) {
                        activity.processOrderDialog?.dialog?.dismiss()
                        val data = purchaseResult.data
                        if (data != null) {
                            // The first product id of the Purchase is passed on as purchaseToken.
                            // A purchase with an empty products list throws at this index.
                            val purchaseToken = (data as Purchase).products[0]
                            activity.viewModel.purchaseState.observe(
                                activity,
                                ObserverFunctionWrapper(11, ResultCallback(activity, 5, purchaseToken) as (Any?) -> Unit)
                            )
                        }
                    } else {
                        activity.processOrderDialog?.dialog?.dismiss()
                        activity.gtmUtils
                        // Any result that is neither Loading nor Success logs this event and opens
                        // MainActivity.
                        GtmUtils.logEvent(activity, "google_billing_result_Error")
                        activity.startActivity(Intent(activity, MainActivity::class.java))
                    }
                }
                // This runs for every result, including Loading.
                activity.processOrderDialog?.dialog?.dismiss()
                return Unit
            }
        }
    }
}
