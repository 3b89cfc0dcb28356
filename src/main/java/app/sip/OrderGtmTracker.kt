package app.sip

import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.ui.Welcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Logs a purchase to analytics for a created order by reading the stored welcome record off the
 * main thread, and logs only when that record has an orderId.
 */
suspend fun trackOrderGtm(activity: Welcome, result: ResultCreateGoogleOrder) {
    val welcomeData = withContext(Dispatchers.IO) {
        loadWelcomeData(activity)
    }
    welcomeData.orderId?.let {
        activity.gtmUtils.logGooglePurchase(result, activity, it)
    }
}
