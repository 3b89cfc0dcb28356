/*
 * Gets the stored number for a speed-dial item's position from the view model.
 */
package app.sip

import com.melnerio.model.SpeedDialClass

suspend fun speedDialCallCoroutine(item: SpeedDialClass, fragment: SpeedDialFragment): String? {
    return fragment.viewModel.getNumberForSpeedDial(fragment.requireContext(), item.position!!.toInt())
}
