/*
 * Fetches the current speed dials from the server. When the array is non-empty, it hands them to
 * syncRates on a new IO coroutine that is not awaited. A null or empty array leaves everything
 * unchanged.
 */
package app.viewmodel.tasks

import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpeedDialSync(
    private val viewModel: SpeedDialViewModel,
) {
    suspend fun run() {
        val speedDials: Array<SpeedDialClass>? =
            viewModel.apiCallsRef.getSpeedDials(viewModel.application)

        if (!speedDials.isNullOrEmpty()) {
            val application = viewModel.application
            CoroutineScope(Dispatchers.IO).launch {
                syncRates(
                    viewModel,
                    speedDials,
                    application,
                )
            }
        }
    }
}
