/*
 * Routes a click on the microphone permission screen to one of two actions chosen by mode. Mode 0
 * logs the press and asks the system for the permission again. Any other mode logs the press and
 * opens the system settings page for this app, so the user can grant the permission there.
 */
package app.sip

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.melnerio.ui.MicrophonePermission

class MicrophonePermissionClickListener(
    private val permission: MicrophonePermission,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> onClickAllow()
            else -> onClickSettings()
        }
    }

    fun onClickAllow() {
        permission.writeLog.log(
            permission.getApplicationContext(),
            MicrophonePermission::class.java,
            "onClick_allow() : mPermission_btn_allow_containe rbutton pressed."
        )
        permission.requestPermissions()
    }

    fun onClickSettings() {
        permission.writeLog.log(
            permission.getApplicationContext(),
            MicrophonePermission::class.java,
            "onClick_settings() : mPermission_btn_allow_container button pressed.."
        )
        // The package URI built from this app's package name points the settings screen at this
        // app's own details page.
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", permission.packageName, null)
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        permission.startActivity(intent)
    }
}
