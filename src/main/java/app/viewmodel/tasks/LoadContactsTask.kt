/*
 * Reads the cached speed dials from the repository on the IO dispatcher and returns them to the
 * caller.
 */
package app.viewmodel.tasks

import com.melnerio.ui.viewmodels.OfflineCallingConfirmationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadContactsTask(viewModel: OfflineCallingConfirmationViewModel) =
    withContext(Dispatchers.IO) {
        viewModel.repository.loadSpeedDialsFromCache()
    }
