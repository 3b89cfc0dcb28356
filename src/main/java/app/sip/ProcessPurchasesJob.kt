/*
 * Turns a list of product ids into a Play Billing product details query and hands the answer to
 * the activity's view model. Null ids are skipped and every product is requested with type
 * "inapp". The query runs through QueryProductDetailsJob on the IO dispatcher, and run resumes on
 * the caller's dispatcher before storing the returned list in the view model's productDetails. A
 * null list is only logged and leaves that value unchanged.
 */
package app.sip

import android.util.Log
import com.android.billingclient.api.QueryProductDetailsParams
import logging.AppLogger
import com.google.gson.Gson
import com.melnerio.ui.InAppPurchaseActivity
import com.melnerio.ui.viewmodels.InAppPurchaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProcessPurchasesJob(
    private val purchases: List<String?>,
    private val activity: InAppPurchaseActivity
) {

    suspend fun run() {
        Log.d(TAG, "processPurchases: TRIGGERED")
        val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        // For example, ["a", null, "b"] gives two products, while [null] gives an empty list.
        for (product in purchases) {
            if (product != null) {
                val buildProduct = QueryProductDetailsParams.Product.newBuilder()
                buildProduct.setProductId(product)
                buildProduct.setProductType("inapp")
                productList.add(buildProduct.build())
            }
        }

        val request = QueryProductDetailsParams.newBuilder()
        // setProductList throws IllegalArgumentException for an empty list (a list holding only
        // nulls too) and for products of more than one type ("play_pass_subs" exempt); every
        // entry here is "inapp".
        request.setProductList(productList)

        val result = withContext(Dispatchers.IO) {
            QueryProductDetailsJob(activity, request).run()
        }

        if (result.productDetailsList != null) {
            activity.writeLog
            val productDetailsList = result.productDetailsList
            val size = productDetailsList?.size

            // The whole result is serialised for the log, including the billing response as well
            // as the details.
            val json = Gson().toJson(result)
            AppLogger.log(
                activity,
                InAppPurchaseViewModel::class.java,
                "ProductDetails size is $size and Product details are: $json"
            )
            productDetailsList?.also {
                activity.viewModel.productDetails.value = it
            }
        } else {
            activity.writeLog
            AppLogger.log(
                activity,
                InAppPurchaseViewModel::class.java,
                "processPurchases: ProductDetails response is null!"
            )
        }
    }

    companion object {
        /**
         * Debug output uses the activity's name as its tag, not this class's.
         */
        private const val TAG = "InAppPurchaseActivity"
    }
}
