package app.sip

import android.content.Intent
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.OfflineCallingConfirmation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SpeedDialFragment.speedDialCall(
    groupItem: SpeedDialClass
) {
    // With no number set, hand the slot over to the speed-dial manager.
    if ( groupItem.number == "") {
        speedDialsManager.editSpeedDial(
            groupItem.position,
            "",
            "",
            this.requireContext()
        )
        return
    }

    // The offline path runs only when offline calling is both available and enabled. Otherwise, or
    // when connected, the call is placed directly below.
    val offlineMode =
        offlineCallsManager.isOfflineCallingAvailable(this.requireContext())
    val accessNumber: String?

    // If offline calling is enabled, fetch the access number.
    if (offlineMode && ManageOfflineCalls.isOfflineCallingEnabled(this.requireContext())) {
        // The access number is looked up on the IO dispatcher and may be null. In that case the
        // access_number extra is left out.
        accessNumber = withContext(Dispatchers.IO) {
            return@withContext speedDialCallCoroutine(
                groupItem,
                this@speedDialCall
            ) // may be null
        }
        // Without a connection, ask for confirmation before calling offline.
        if (!connectivity.isConnected(this.requireContext())) {
            val intent = Intent(context, OfflineCallingConfirmation::class.java).apply {
                putExtra("number", groupItem.number)
                accessNumber?.let { putExtra("access_number", it) }
            }
            // If context is null no confirmation opens, but the function still returns without
            // placing a call.
            context?.startActivity(intent)
            return
        }
    }

    // Otherwise place the call directly
    useful.placeCall(
        this.requireActivity(),
        groupItem.number,
        "SpeedDial"
    )
}
