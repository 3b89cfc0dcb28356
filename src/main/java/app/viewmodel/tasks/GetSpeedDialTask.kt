/*
 * Hands a speed-dial lookup by id straight to the view model, passing the context through.
 */
package app.viewmodel.tasks

import android.content.Context
import com.melnerio.ui.viewmodels.SpeedDialViewModel

suspend fun getSpeedDialTask(
    viewModel: SpeedDialViewModel,
    context: Context,
    speedDialId: Int
) = viewModel.getNumberForSpeedDial(context, speedDialId)
