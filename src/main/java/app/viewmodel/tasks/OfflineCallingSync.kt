package app.viewmodel.tasks

import android.content.Context
import com.melnerio.ui.viewmodels.OfflineCallingViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

suspend fun offlineCallingSync(
    viewModel: OfflineCallingViewModel,
    number: String,
    context: Context,
    method: String
) {
    val apiCallsRef = viewModel.apiCallsRef
    // If deletePinlessNumber returns null, nothing below runs: no add action, no error handling and no
    // reload of the list.
    apiCallsRef.deletePinlessNumber(context, number)
        ?.onEach { offlineCallingPinlessAddAction(viewModel, context, method, it) }
        ?.catch { errorHandler(1, viewModel, context, method, it) }
        ?.onCompletion { reloadPinlessNumbers(viewModel, context) }
        ?.collect()
}
