/*
 * Returns the view model's number for the speed dial slot given by digits.
 */
package app.sip

import com.melnerio.ui.SpeedDialMore

suspend fun fetchSpeedDial(activity: SpeedDialMore): String? {
    val vm = activity.viewModel
    // A null digits value throws here, and non-numeric digits throw at toInt.
    val id = activity.digits!!
    return vm.getNumberForSpeedDial(activity, id.toInt())
}
