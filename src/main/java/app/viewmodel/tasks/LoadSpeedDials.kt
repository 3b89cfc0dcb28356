/*
 * Reads the cached speed dials on the IO dispatcher and returns the repository's list, which may
 * be null.
 */
package app.viewmodel.tasks

import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadSpeedDials(viewModel: SpeedDialViewModel): List<SpeedDialClass>? {
    val repository = viewModel.repository
    return withContext(Dispatchers.IO) { repository.loadSpeedDialsFromCache() }
}
