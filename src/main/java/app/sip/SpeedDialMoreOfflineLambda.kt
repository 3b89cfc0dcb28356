package app.sip

import android.content.Intent
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.ui.OfflineCallingConfirmation
import com.melnerio.ui.SpeedDialMore

suspend fun SpeedDialMore.speedDialMoreOffline() {
    // 1) Offline calling not available: do nothing (stay on SpeedDialMore)
    if (!offlineCallsManager.isOfflineCallingAvailable(this)) return

    // 2) Offline calling not enabled: do nothing (no popup)
    if (!ManageOfflineCalls.isOfflineCallingEnabled(this)) return

    // 3) Obtain the access number for this speed dial
    val accessNumber = this.viewModel.getNumberForSpeedDial(
        this,
        Integer.parseInt(this.digits!!)
    )

    // 4) Show the confirmation popup with the full number
    val intent = Intent(this, OfflineCallingConfirmation::class.java).apply {
        putExtra("number", this@speedDialMoreOffline.phoneNumber)
        accessNumber?.let { putExtra("access_number", it) }        // may be null
    }
    // Opens even without an access number. Only the number extra is always present.
    this.startActivity(intent)
}
