package app.sip

import com.melnerio.model.OfflineCallingCountry
import com.melnerio.ui.SpeedDialMore

/**
 * Coroutine wrapper: calls viewModel.findMatchingCountry(activity) and returns its result.
 */
suspend fun loadSpeedDial(activity: SpeedDialMore): OfflineCallingCountry? {
    val vm = activity.viewModel
    // There is no dispatcher switch here, so this runs on the caller's context.
    return vm.findMatchingCountry(activity)
}
