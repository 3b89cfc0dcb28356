package app.analytics

import android.content.DialogInterface
import android.view.View
import com.melnerio.R
import com.melnerio.ui.Settings

/**
 * Dialog button listener chosen by [kind], working on [first] and [second]. Kind 22 answers the
 * "disable notifications" confirmation of Settings (both are the Settings screen): OK unsubscribes,
 * Cancel puts the switch back on.
 */
class JobWrapper(val first: Any?, val kind: Int, val second: Any?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            22 -> {
                val settings = first as Settings
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    settings.notificationSpinner.visibility = View.VISIBLE
                    settings.viewModel.unsubscribeNotificationToken(settings, false)
                } else {
                    settings.notificationSwitch.isChecked = true
                    settings.notificationStatusTV.text = settings.getString(R.string.on)
                }
            }
        }
    }
}
