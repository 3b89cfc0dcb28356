/*
 * One listener class serves the offline calling confirmation's buttons: action 0 closes the
 * screen, action 1 marks call permission as granted and places the offline call, and every other
 * action opens the system's app details settings for this package.
 */
package app.sip

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import com.melnerio.ui.OfflineCallingConfirmation

/** Click actions of the offline calling confirmation, chosen by [action]. */
class OfflineConfirmationClickHandler(val confirmation: OfflineCallingConfirmation, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                confirmation.finish()
            }
            1 -> {
                // The flag is set before placeOfflineCall so that call already sees permission as
                // granted.
                confirmation.callPermissionGranted = true
                confirmation.placeOfflineCall()
            }
            else -> {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", confirmation.packageName, null))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                confirmation.startActivity(intent)
            }
        }
    }
}
