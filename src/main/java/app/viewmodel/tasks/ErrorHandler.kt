/*
 * Turns a failed API call into user feedback and error reporting for one of four view models. Each
 * branch casts the view model, then does some mix of three things: showing a toast on the main
 * thread, writing a log line through the view model's logger, and sending the method name and
 * error message to reportError. The order differs by branch: the in-app purchase and welcome
 * branches log before reporting, while the offline-calling and order-status branches report first.
 */
package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.ViewModel
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.ui.OrderStatus
import com.melnerio.ui.Welcome
import com.melnerio.ui.viewmodels.InAppPurchaseViewModel
import com.melnerio.ui.viewmodels.OfflineCallingViewModel
import com.melnerio.ui.viewmodels.OrderStatusViewModel
import com.melnerio.ui.viewmodels.WelcomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * kind picks the caller: 0 in-app purchase, 1 offline calling, 2 order status,
 * anything else welcome. viewModel must be the matching type or the cast throws.
 */
suspend fun errorHandler(kind: Int, viewModel: ViewModel, context: Context, method: String, error: Throwable) {
    when (kind) {
        0 ->  {
            val inAppPurchaseViewModel = viewModel as InAppPurchaseViewModel
            // The toast runs in a fresh Main-dispatcher scope that is neither joined nor tied to
            // the view model, so this function does not wait for it and it is not cancelled with
            // the caller.
            CoroutineScope(Dispatchers.Main).launch(block = ToastMessageAction(context, null) as suspend CoroutineScope.() -> Unit)
            val writeLog = inAppPurchaseViewModel.writeLog
            writeLog.log(context, Welcome::class.java, "OnError called for method " + method + " error " + error.message)
            val apiCalls = inAppPurchaseViewModel.apiCalls
            apiCalls.reportError(context, method, error.message.toString())
        }
        1 -> {
            val offlineCallingViewModel = viewModel as OfflineCallingViewModel
            // The offline-calling branch shows no toast; instead it passes null to
            // ManageOfflineCalls.updatePinlessList before the report and the log.
            ManageOfflineCalls.updatePinlessList(null, context)
            // toString gives reportError a message in every branch, "null" when the error has none.
            val message = error.message.toString()
            offlineCallingViewModel.apiCallsRef.reportError(context, method, message)
            offlineCallingViewModel.writeLog.log(context, ApiCallsRef::class.java, "OnError called for method $method, with error  ${error.message}")
        }
        2 -> {
            val orderStatusViewModel = viewModel as OrderStatusViewModel
            CoroutineScope(Dispatchers.Main).launch(block = ToastMessageAction(context, null) as suspend CoroutineScope.() -> Unit)
            orderStatusViewModel.apiCallsRef.reportError(context, method, error.message.toString())
            orderStatusViewModel.writeLog.log(context, OrderStatus::class.java, "OnError called for method $method , error:  ${error.message}")
        }
        else ->  {
            val welcomeViewModel = viewModel as WelcomeViewModel
            // The fallback branch uses ToastDefaultMessageAction, not ToastMessageAction, and
            // launches it the same detached way.
            CoroutineScope(Dispatchers.Main).launch(block = ToastDefaultMessageAction(context, null) as suspend CoroutineScope.() -> Unit)
            val logger = welcomeViewModel.logger
            val errorMessage = error.message
            logger.log(context, Welcome::class.java, "OnError called for method $method error $errorMessage")
            val apiCalls = welcomeViewModel.apiCalls
            val message = error.message.toString()
            apiCalls.reportError(context, method, message)
        }
    }
}
