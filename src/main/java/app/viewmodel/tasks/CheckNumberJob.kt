package app.viewmodel.tasks

import com.melnerio.ui.viewmodels.AddNewPinlessViewModel
import kotlinx.coroutines.CoroutineScope

/** InputWatcher 2: whether the typed number is empty, and whether it is a valid number. */
class CheckNumberJob(
    private val viewModel: AddNewPinlessViewModel,
    private val number: String,
    @Suppress("UNUSED_PARAMETER") continuation: Any?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.numberEmpty.value = number.isEmpty()
        // An empty field is not flagged as invalid.
        viewModel.numberValid.value = number.isEmpty() || viewModel.manageNumbers.isValidNumber(number)
    }
}
