package app.viewmodel.tasks

import com.melnerio.ui.viewmodels.AddNewPinlessViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * InputWatcher 2, when cleaning changed the typed text: the number is a new one, so an earlier
 * server message no longer applies and is cleared.
 */
class NormalizeNumberJob(
    private val viewModel: AddNewPinlessViewModel,
    private val cleanedNumber: String,
    @Suppress("UNUSED_PARAMETER") continuation: Any?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (viewModel.serverError.value != null) viewModel.serverError.value = null
    }
}
