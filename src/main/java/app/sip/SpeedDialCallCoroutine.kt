package app.sip

import com.melnerio.model.SpeedDialClass

/**
 * Throws if the item has no position. Returns whatever the view model resolves for that position.
 */
suspend fun SpeedDialFragment.speedDialCall(item: SpeedDialClass): Any? {
    return viewModel.value.getNumberForSpeedDial(requireContext(), item.position!!.toInt())
}
