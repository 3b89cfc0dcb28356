package app.sip

import app.analytics.GtmUtils
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The purchase event of an order the server created; the product is the latest stored purchase's. */
suspend fun trackPurchaseOrder(activity: MainActivity, result: ResultCreateGoogleOrder) {
    val purchase = withContext(Dispatchers.IO) {
        activity.viewModel.repository.loadWelcomeRecord()
    }
    purchase.productCode?.let {
        GtmUtils.logGooglePurchase(result, activity, it)
    }
}
