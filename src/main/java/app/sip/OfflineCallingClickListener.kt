/*
 * Handles clicks on the offline calling screen, choosing the behaviour by the action id fixed at
 * construction. Id 0 switches offline calling on or off from the status switch, id 1 opens the
 * countries screen, and any other id opens the add-pinless screen. Enabling needs a residential
 * country with an access number and at least one offline number. Otherwise a toast explains the
 * failure and the switch is turned back off. Each outcome of the toggle logs its own analytics
 * event.
 */
package app.sip

import android.content.Intent
import android.view.View
import android.widget.Toast
import com.melnerio.R
import com.melnerio.ui.AddNewPinless
import com.melnerio.ui.OfflineCalling
import com.melnerio.ui.OfflineCallingCountries
import app.analytics.GtmUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OfflineCallingClickListener(private val calling: OfflineCalling, private val actionId: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (actionId) {
            0 -> {
                // A switch flips before its click listener runs, so isChecked here is the state
                // the user has just chosen.
                if (!calling.statusSwitch.isChecked) {
                    calling.statusTextTV.text = calling.getString(R.string.offline_calling_item_status_disabled)
                    calling.offlineCallsManager.setOfflineCallingEnabled(calling, false)
                    calling.gtmUtils
                    GtmUtils.logEvent(calling, "oc_disabled")
                } else {
                    val residentialCountry = calling.residentialCountry
                    // The safe call also sends a null residential country into this failure
                    // branch.
                    if (residentialCountry?.accessNumber == null) {
                        calling.gtmUtils
                        GtmUtils.logEvent(calling, "oc_cannot_activate_no_country")
                        Toast.makeText(calling, calling.getString(R.string.offline_calling_toast_activation_failed_no_country), Toast.LENGTH_LONG).show()
                        // Setting the state in code does not fire this click listener again, so
                        // this does not loop.
                        calling.statusSwitch.isChecked = false
                    } else {
                        if (calling.offlineNumbers.size == 0) {
                            calling.gtmUtils
                            GtmUtils.logEvent(calling, "oc_cannot_activate_no_number")
                            Toast.makeText(calling, calling.getString(R.string.offline_calling_toast_activation_failed_no_offline_numbers), Toast.LENGTH_LONG).show()
                            calling.statusSwitch.isChecked = false
                        } else {
                            calling.statusTextTV.text = calling.getString(R.string.offline_calling_item_status_enabled)
                            calling.offlineCallsManager.setOfflineCallingEnabled(calling, true)
                            // The location is saved in a new IO scope that is not tied to the
                            // screen. It is neither awaited nor cancelled when the screen closes,
                            // and the status text and event do not wait for it.
                            CoroutineScope(Dispatchers.IO).launch {
                                OfflineLocationSaver(calling)()
                            }
                            calling.gtmUtils
                            GtmUtils.logEvent(calling, "oc_enabled")
                        }
                    }
                }
            }

            1 -> {
                calling.startActivity(Intent(calling, OfflineCallingCountries::class.java))
            }

            else -> {
                calling.startActivity(Intent(calling, AddNewPinless::class.java))
            }
        }
    }
}
