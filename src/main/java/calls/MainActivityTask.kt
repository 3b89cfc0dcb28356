package calls

import com.melnerio.R
import com.melnerio.ui.MainActivity

/**
 * Posted by BackgroundTask mode 8 once it has set [MainActivity.showDataWarning]. Mode 0 shows
 * the mobile-data warning when the flag is set.
 */
class MainActivityTask(val activity: MainActivity, val mode: Int) : Runnable {
    override fun run() {
        if (mode == 0 && activity.showDataWarning) {
            activity.uiManager.customDialog(
                activity,
                activity.getString(R.string.data_warning_title),
                activity.getString(R.string.data_warning_message)
            )
        }
    }
}
