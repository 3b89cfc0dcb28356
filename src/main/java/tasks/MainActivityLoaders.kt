package tasks

import android.content.Context
import com.google.gson.Gson
import com.melnerio.tools.BaseClass
import com.melnerio.ui.viewmodels.MainActivityViewModel

/**
 * The main screen's server loads: each runs one server method for the session token (url) and
 * hands the result to the view model.
 */
class LoadProvisioning(val viewModel: MainActivityViewModel, val url: String?, val context: Context, val method: String) {
    /**
     * The SIP account; the state "successful", "failed", or "session_expired" when the server answers
     * "500" (as ApiCalls.getProvisioning reads it), goes to provisioningLiveData.
     */
    suspend fun execute() {
        val info = try {
            viewModel.apiCalls.getProvisioning(context, url)
        } catch (e: Exception) {
            if (e.message == "500") return viewModel.provisioningLiveData.postValue("session_expired")
            null
        }
        if (info != null) {
            BaseClass.provisioningInfo = info
            viewModel.provisioningLiveData.postValue("successful")
        } else {
            viewModel.provisioningLiveData.postValue("failed")
        }
    }
}

class LoadCustomerSubscriptions(val viewModel: MainActivityViewModel, val url: String?, val context: Context, val method: String) {
    /** The subscriptions, also kept in prefs customer_subscriptions for the subscriptions page. */
    suspend fun execute() {
        val subscriptions = viewModel.apiCalls.getCustomerSubscriptions(context, url) ?: return
        context.getSharedPreferences("customer_subscriptions", Context.MODE_PRIVATE).edit()
            .putString("customer_subscriptions_result", Gson().toJson(subscriptions)).apply()
        viewModel.subscriptionsLiveData.postValue(subscriptions)
    }
}

class LoadMorePages(val viewModel: MainActivityViewModel, val url: String?, val context: Context?, val method: String) {
    /** The more-menu pages, also kept in prefs more_menu for the more page. */
    suspend fun execute() {
        val pages = viewModel.apiCalls.getMorePages(context ?: viewModel.application, url) ?: return
        (context ?: viewModel.application).getSharedPreferences("more_menu", Context.MODE_PRIVATE).edit()
            .putString("more_menu_list", Gson().toJson(pages)).apply()
        viewModel.moreMenuLiveData.postValue(pages)
    }
}
