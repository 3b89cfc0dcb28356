/*
 * Handles clicks on the settings screen, with one listener instance per control and mode choosing
 * the action. Mode 0 opens the country list, 1 handles the notification switch, 2 opens offline
 * calling, and any other value handles the dial pad sound switch. Each action writes an entry
 * through the screen's log writer. The switch handlers read the switch's checked state and pass
 * the change to the screen's view model.
 */
package app.sip

import android.content.Intent
import android.util.Log
import android.view.View
import com.melnerio.R
import com.melnerio.ui.CountriesList
import com.melnerio.ui.OfflineCalling
import com.melnerio.ui.Settings
import dialogs.AlertDialogFragment
import app.analytics.JobWrapper

class SettingsClickListener(
    private val settings: Settings,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> onClickDefaultCountry()
            1 -> onClickNotificationSwitch()
            2 -> onClickOfflineCalling()
            else -> onClickDialPadSoundSwitch()
        }
    }

    fun onClickDefaultCountry() {
        settings.writeLog.log(
            settings,
            Settings::class.java,
            "defaultCountryContainerRl button pressed"
        )
        settings.startActivity(Intent(settings, CountriesList::class.java))
    }

    /**
     * When the switch reads checked, the view model is called at once and the method returns.
     * Otherwise nothing is changed here, and only a dialog with a cancel button is shown.
     */
    fun onClickNotificationSwitch() {
        if (settings.notificationSwitch.isChecked()) {
            settings.viewModel.unsubscribeNotificationToken(settings, true)
            settings.writeLog.log(
                settings,
                Settings::class.java,
                "Enable notifications"
            )
            return
        }

        // Turning notifications off asks for confirmation first
        val title = settings.getString(R.string.disable_notifications)
        val message = settings.getString(R.string.disable_notifications_msg)
        // The dialog hands its button result to this JobWrapper, which is built from the screen
        // and the constant 22.
        val listener = JobWrapper(settings, 22, settings)
        val dialog = AlertDialogFragment()
        dialog.title = title
        dialog.message = message
        dialog.showCancelButton = true
        dialog.listener = listener
        dialog.show(settings.getSupportFragmentManager(), "AlertDialogFragment")
        settings.writeLog.log(
            settings,
            Settings::class.java,
            "Disable notifications"
        )
    }

    fun onClickOfflineCalling() {
        settings.writeLog.log(
            settings,
            Settings::class.java,
            "offlineCallingContainerRl button pressed"
        )
        settings.startActivity(Intent(settings, OfflineCalling::class.java))
    }

    fun onClickDialPadSoundSwitch() {
        Log.d(
            "DEBUG_LOG",
            "onClickDialPadSoundSwitch:" + settings.dialPadSoundSwitch.isChecked()
        )
        // The switch state is passed through as is: the view model receives false here and true
        // below, and each case writes a matching log line.
        if (!settings.dialPadSoundSwitch.isChecked()) {
            settings.viewModel.setDialPadSound(settings, false)
            settings.writeLog.log(
                settings,
                Settings::class.java,
                "Disable dial pad sound"
            )
            return
        }

        settings.viewModel.setDialPadSound(settings, true)
        settings.writeLog.log(
            settings,
            Settings::class.java,
            "Enable dial pad sound"
        )
    }
}
