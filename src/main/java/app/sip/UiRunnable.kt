package app.sip

import com.melnerio.R
import com.melnerio.ui.MainActivity

/** Main-screen work for the UI thread; kind 1: the calling service could not be reached. */
class UiRunnable(private val activity: MainActivity, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 1) {
            activity.uiManager.customDialog(
                activity,
                activity.getString(R.string.error_reg_failed_title),
                activity.getString(R.string.error_reg_failed_message),
                null,
                false,
                false,
                false,
                null,
                true
            )
        }
    }
}
