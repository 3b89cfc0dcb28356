/*
 * Returns the repository's speed dials that match the given number.
 */
package app.viewmodel.tasks

import com.melnerio.ui.viewmodels.SpeedDialViewModel

suspend fun lookupNumberTask(
    viewModel: SpeedDialViewModel,
    orginalNumber: String
) = viewModel.repository.findSpeedDials(orginalNumber)
