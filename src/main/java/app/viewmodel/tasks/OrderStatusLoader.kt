package app.viewmodel.tasks

import android.content.Context
import com.melnerio.ui.viewmodels.OrderStatusViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach

suspend fun orderStatusLoader(context: Context, orderStatusViewModel: OrderStatusViewModel, str: String) {

    // Without a login token nothing is requested and no error is reported.
    val loginToken = orderStatusViewModel.repository.getLoginToken(context, null, false) ?: return
    orderStatusViewModel.apiCallsRef.getOrderStatus(context, loginToken, str)
        ?.onEach { orderStatusLoadContinuation(orderStatusViewModel, it) }
        ?.catch { errorHandler(2, orderStatusViewModel, context, "getOrderStatus", it) }
        ?.collect()
}
