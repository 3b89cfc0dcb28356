package app.viewmodel.tasks

import android.content.Context
import com.melnerio.ui.viewmodels.OfflineCallingViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

suspend fun offlineCallingSync(
    viewModel: OfflineCallingViewModel,
    token: String,
    context: Context,
    contactNumber: String
) {
    val apiCallsRef = viewModel.apiCallsRef
    // If deletePinlessNumber returns null, nothing below runs: no add action, no error handling and no
    // dial-pad step.
    apiCallsRef.deletePinlessNumber(context, token)
        ?.onEach { offlineCallingPinlessAddAction(viewModel, context, contactNumber, it) }
        ?.catch { errorHandler(1, viewModel, context, contactNumber, it) }
        ?.onCompletion { dialPadCoroutine(viewModel, context) }
        ?.collect()
}
