package app.sip

import com.melnerio.ui.SpeedDialMore

/**
 * Coroutine wrapper: calls viewModel.findMatchingCountry(activity) and returns its result.
 */
suspend fun loadSpeedDial(activity: SpeedDialMore): Any? {
    val vm = activity.getViewModel()
    // There is no dispatcher switch here, so this runs on the caller's context.
    return vm.findMatchingCountry(activity)
}
