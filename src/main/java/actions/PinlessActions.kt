package actions

import com.melnerio.R
import com.melnerio.ui.AddNewPinless
import com.melnerio.ui.viewmodels.AddNewPinlessViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** No connection: the screen shows the no-internet message. */
class PinlessNoInternetAction(private val viewModel: AddNewPinlessViewModel) {
    suspend fun run() {
        viewModel.serverError.value = viewModel.getApplication<android.app.Application>().getString(R.string.no_inet)
    }
}

/** The number is too short or too long, or its country is unknown. */
class PinlessInvalidInputAction(private val viewModel: AddNewPinlessViewModel) {
    suspend fun run() {
        viewModel.numberValid.value = false
    }
}

/** A request starts: the screen shows its spinner. */
class PinlessProgressAction(private val viewModel: AddNewPinlessViewModel) {
    suspend fun run() {
        viewModel.serverError.value = null
        viewModel.requestFinished.value = false
    }
}

/**
 * Sends the number, in the form it is dialled, to the server (ApiCalls.addPinlessNumber); the
 * answer comes back through AddNewPinless.handler.
 */
class PinlessValidateAction(
    private val viewModel: AddNewPinlessViewModel,
    private val number: String,
    private val activity: AddNewPinless,
) {
    suspend fun run() {
        val formatted = viewModel.manageNumbers.formatNumber(number)
        viewModel.logger.log(activity, PinlessValidateAction::class.java, "addPinlessNumber $formatted")
        withContext(Dispatchers.Main) {
            viewModel.apiCalls.addPinlessNumber(activity, formatted)
        }
    }
}
