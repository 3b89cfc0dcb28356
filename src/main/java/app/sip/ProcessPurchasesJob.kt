package app.sip

import android.util.Log
import B1.l_2
import B1.m_2
import app.scope.TypedHolder
import logging.AppLogger
import com.google.android.gms.internal.play_billing.e_2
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
        val productList: MutableList<m_2> = ArrayList()
        // Null entries are skipped, and every built product gets the type "inapp".
        for (product in purchases) {
            if (product != null) {
                val buildProduct = l_2()
                buildProduct.a = product
                buildProduct.b = "inapp"
                productList.add(m_2(buildProduct))
            }
        }

        val request = TypedHolder(1, false)
        // The check runs after filtering, so a list holding only nulls also throws
        // IllegalArgumentException.
        require(productList.isNotEmpty()) { "Product list cannot be empty." }

        val productTypes: MutableSet<String> = HashSet()
        for (product in productList) {
            // "play_pass_subs" entries are exempt from the same-type rule. Every entry here is
            // "inapp", so the set holds one type and the throw below cannot fire.
            if ("play_pass_subs" != product.b) {
                productTypes.add(product.b)
            }
        }
        if (productTypes.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }

        request.r = e_2.C(productList)

        // This function resumes only once the query on the IO dispatcher answers.
        val result = withContext(Dispatchers.IO) {
            QueryProductDetailsJob(activity, request).run()
        }

        if (result.b != null) {
            activity.writeLog
            val productDetailsList = result.b
            val size = productDetailsList?.size

            // The whole result is serialized to JSON for the log, so the log line grows with the
            // number of products.
            val json = Gson().toJson(result)
            AppLogger.log(
                activity,
                InAppPurchaseViewModel::class.java,
                "ProductDetails size is $size and Product details are: $json"
            )
            // Only a non-null list is posted to the view model.
            productDetailsList?.also {
                activity.viewModel.productDetails.j(it)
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
        private const val TAG = "InAppPurchaseActivity"
    }
}
