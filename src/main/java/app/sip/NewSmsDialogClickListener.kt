package app.sip

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.melnerio.ui.NewSms
import com.melnerio.ui.SpeedDialPicker
import com.melnerio.ui.contact.ContactsPicker
import logging.AppLogger

/**
 * Click listener for the recipient options dialog: 0 picks from the speed dial list,
 * otherwise from the contacts list.
 */
class NewSmsDialogClickListener(
    val activity: NewSms,
    val dialog: Dialog,
    val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                activity.getLogger()
                AppLogger.writeLog(activity, NewSms::class.java, "fromSpeedDialList button pressed.")
                // The options dialog is cancelled before the picker starts, so it is not left
                // behind the picker.
                dialog.cancel()
                val intent = Intent(activity, SpeedDialPicker::class.java)
                // Both pickers are started through the same pickContact launcher.
                activity.pickContact.launch(intent)
            }
            else -> {
                activity.getLogger()
                AppLogger.writeLog(activity, NewSms::class.java, "fromContactsList button pressed.")
                dialog.cancel()
                val intent = Intent(activity, ContactsPicker::class.java)
                // Only the contacts picker is asked for multiple choice. The speed dial picker
                // gets no extras.
                intent.putExtra("multipleChoice", true)
                activity.pickContact.launch(intent)
            }
        }
    }
}
