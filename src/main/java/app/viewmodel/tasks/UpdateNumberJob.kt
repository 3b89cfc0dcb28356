/*
 * Maps the typed number to its country for the add-pinless screen. The number is normalized first;
 * an empty result clears the country, and otherwise the repository lookup runs on the IO
 * dispatcher.
 */
package app.viewmodel.tasks

import com.melnerio.ui.viewmodels.AddNewPinlessViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** InputWatcher 2: the country the typed number belongs to (null while none matches). */
class UpdateNumberJob(
    private val viewModel: AddNewPinlessViewModel,
    private val number: String,
    @Suppress("UNUSED_PARAMETER") continuation: Any?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val digits = viewModel.manageNumbers.normalizeNumber(number)
        // The assignment runs after withContext returns, back on the caller's dispatcher rather
        // than on IO.
        viewModel.siteCountryLiveData.value =
            if (digits.isEmpty()) null else withContext(Dispatchers.IO) { viewModel.repository.getCountryByNumber(digits) }
    }
}
