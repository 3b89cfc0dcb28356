/*
 * Fetches an order's status with a validated session token and sets each emitted value on
 * statusLiveData through viewModelScope, which keeps the LiveData write on the main thread. With
 * no token it returns silently, and flow errors go to errorHandler as kind 2.
 */
package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.melnerio.ui.viewmodels.OrderStatusViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

suspend fun orderStatusLoader(context: Context, orderStatusViewModel: OrderStatusViewModel, orderId: String?) {

    val loginToken = orderStatusViewModel.sessionHelper.validateSessionToken(context, null, false) ?: return
    orderStatusViewModel.apiCallsRef.getOrderStatus(context, loginToken, orderId)
        ?.onEach { orderStatusViewModel.viewModelScope.launch { orderStatusViewModel.statusLiveData.value = it } }
        ?.catch { errorHandler(2, orderStatusViewModel, context, "getOrderStatus", it) }
        ?.collect()
}
