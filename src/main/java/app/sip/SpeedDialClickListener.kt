/*
 * Handles the buttons of the SetSpeedDial screen, with the action integer naming the button.
 * Actions 0 and 1 both hide the keyboard and call submit, and they differ only in the flag they
 * pass and the log line. Any other value opens ContactsPicker for a single contact.
 */
package app.sip

import android.content.Intent
import android.view.View

import com.melnerio.managers.ManageUI
import com.melnerio.ui.SetSpeedDial
import com.melnerio.ui.contact.ContactsPicker

class SpeedDialClickListener(val activity: SetSpeedDial, val action: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // The keyboard is hidden through nameET's window token before submit runs.
                ManageUI.hideKeyboard(activity, activity.nameET.windowToken)
                activity.submit(false)
                activity.writeLog.log(activity, SetSpeedDial::class.java, "set_sd_btn_save pressed.")
            }
            1 -> {
                ManageUI.hideKeyboard(activity, activity.nameET.windowToken)
                // This is the same path as saving but with true; its log line names the delete
                // button.
                activity.submit(true)
                activity.writeLog.log(activity, SetSpeedDial::class.java, "set_sd_tbn_delete pressed.")
            }
            else -> {
                // The picker is opened through contactPickerLauncher and not started directly, so
                // its result comes back to SetSpeedDial.
                val intent = Intent(activity, ContactsPicker::class.java)
                // Only a single contact can be picked. The result comes back through
                // contactPickerLauncher.
                intent.putExtra("multipleChoice", false)
                activity.contactPickerLauncher.launch(intent)
                activity.writeLog.log(
                    activity,
                    SetSpeedDial::class.java,
                    "set_sd_add_from_contacts pressed."
                )
            }
        }
    }
}
