/*
 * Applies the backend reply to an offline-calling request to the confirmation screen's state and
 * views. The status sets callState to 2 for successful, 3 for not_saved and 4 for failed, and a
 * null reply sets 0. Every case except failed goes on to placeOfflineCall when call permission is
 * already granted. An unknown status string leaves everything unchanged.
 */
package app.sip

import android.view.View
import com.melnerio.R
import com.melnerio.model.ResultAddPinlessNumber
import com.melnerio.ui.OfflineCallingConfirmation
import java.util.Calendar
import java.util.Date

fun handleOfflineCallingResult(activity: OfflineCallingConfirmation, result: ResultAddPinlessNumber?) {
    if (result != null) {
        when (result.status) {
            "successful" -> {
                activity.callState = 2
                activity.gtmUtils.logEvent(activity, "oc_api_received_successful")
                // validityTime is now plus validityHours, and Calendar.add carries into the date:
                // at 22:00 with validityHours 5 the result is 03:00 the next day.
                val validityCal = Calendar.getInstance()
                validityCal.time = Date(System.currentTimeMillis())
                validityCal.add(Calendar.HOUR_OF_DAY, result.validityHours)
                activity.validityTime = validityCal.time
                if (activity.callPermissionGranted) {
                    activity.placeOfflineCall()
                }
            }

            "not_saved" -> {
                activity.callState = 3
                activity.gtmUtils.logEvent(activity, "oc_api_received_not_saved")
                // The spinner is hidden here and for failures, but not in the successful branch.
                activity.spinnerPB.visibility = View.GONE
                if (activity.callPermissionGranted) {
                    activity.placeOfflineCall()
                }
            }

            "failed" -> {
                activity.callState = 4
                activity.gtmUtils.logEvent(activity, "oc_api_received_cannot_dial")
                activity.spinnerPB.visibility = View.GONE
                activity.errorTV.visibility = View.VISIBLE
                // The backend message is shown as given, and the call button turns red.
                activity.errorTV.text = result.message
                activity.callBtn.setTextColor(activity.resources.getColor(R.color.redError))
            }
        }
    } else {
        // A missing reply still dials when permission is granted, with callState 0 marking that no
        // reply came.
        activity.callState = 0
        if (activity.callPermissionGranted) {
            activity.placeOfflineCall()
        }
    }
}
