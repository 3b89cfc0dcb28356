/*
 * Picks an access number for confirmation.number and passes it to fetchAccessNumber. The speed
 * dial view model's answer comes first, and the screen's own accessNumber is the fallback. If both
 * are null, nothing is fetched.
 */
package app.sip

import com.melnerio.ui.OfflineCallingConfirmation

class SpeedDialSetupLoader(
    val confirmation: OfflineCallingConfirmation,
) {
    suspend fun load() {
        val viewModel = confirmation.speedDialViewModel
        val speedDialAccessNumber =
            viewModel.getAccessNumberForSpeedDial(confirmation, confirmation.number!!, confirmation.contactList)
        val localAccessNumber = confirmation.accessNumber
        if (speedDialAccessNumber == null && localAccessNumber != null) {
            confirmation.fetchAccessNumber(localAccessNumber, confirmation.number!!)
        } else if (speedDialAccessNumber != null) {
            confirmation.fetchAccessNumber(speedDialAccessNumber, confirmation.number!!)
        }
    }
}
