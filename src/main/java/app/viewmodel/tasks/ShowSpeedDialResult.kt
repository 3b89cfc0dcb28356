/*
 * Confirms a successful speed-dial change. It shows a short toast with the removal or the saved
 * message, logs the host activity and finishes it. Because it shows a toast and finishes the
 * activity, it must run on the main thread, as SaveSpeedDial arranges.
 */
package app.viewmodel.tasks

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.melnerio.R
import com.melnerio.ui.viewmodels.SpeedDialViewModel

class ShowSpeedDialResult(
    private val viewModel: SpeedDialViewModel,
    private val digit: String?,
    private val name: String?,
    private val number: String?,
    private val isRemoval: Boolean,
    private val hostActivity: Activity,
) {
    suspend fun run() {
        // The flag picks which of the two confirmation messages is shown
        if (isRemoval) {
            Toast.makeText(hostActivity, hostActivity.getString(R.string.speed_dial_removed), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(hostActivity, hostActivity.getString(R.string.speed_dial_saved), Toast.LENGTH_SHORT).show()
        }
        Log.d("ManageSpeedDials", "successfullySetSpeedDialNotifier: Activity is $hostActivity")
        // Ends the host screen after the toast has been queued.
        hostActivity.finish()
    }
}
