/*
 * Opens an SMS screen for the speed dial entry of a SpeedDialMore activity. If smsRate is missing,
 * it only shows a toast. Otherwise it normalises phoneNumber through ManageNumbers and, when that
 * fails, opens MainSmsList. When it succeeds, it looks up a stored thread off the main thread and
 * opens either CustomSmsList or NewSms.
 */
package app.sip

import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.melnerio.R
import com.melnerio.managers.ManageNumbers
import com.melnerio.model.SmsThread
import com.melnerio.ui.CustomSmsList
import com.melnerio.ui.MainSmsList
import com.melnerio.ui.NewSms
import com.melnerio.ui.SpeedDialMore
import data.SmsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Opens the SMS screen for the speed dial entry: an existing conversation if one is found
 * for the number, otherwise a new message.
 */
suspend fun openSms(activity: SpeedDialMore) {
    val number = activity.smsRate
    // A null smsRate and the "-" marker are both treated as SMS being unavailable, so only a toast
    // is shown.
    if (number == null || number == "-") {
        Toast.makeText(activity, activity.getString(R.string.sms_not_available), Toast.LENGTH_LONG).show()
    } else {
        val newSmsIntent = Intent(activity, NewSms::class.java)
        newSmsIntent.putExtra("number", activity.phoneNumber)
        activity.numbersManager
        val finalNumber = ManageNumbers.getFinalNumber(activity.phoneNumber)
        var intent = newSmsIntent
        // An empty final number skips the thread lookup and opens MainSmsList instead of NewSms.
        if (finalNumber == "") {
            intent = Intent(activity, MainSmsList::class.java)
            intent.putExtra("content_sms", "")
            activity.startActivity(intent)
        } else {
            // The repository query runs on Dispatchers.IO. The function then resumes on the
            // caller's context before it starts the activity.
            val result: SmsThread? = withContext(Dispatchers.IO) { findSmsThread(activity, finalNumber) }
            // A thread with a null id counts as not found, so NewSms opens with the unnormalised
            // phoneNumber. A found thread opens CustomSmsList with the final number.
            if (result != null && result.id != null) {
                intent = Intent(activity, CustomSmsList::class.java)
                intent.putExtra("number", finalNumber)
            }
            intent.putExtra("content_sms", "")
            activity.startActivity(intent)
        }
    }
}

/** The stored thread of the number, or null. */
fun findSmsThread(context: Context, number: String): SmsThread? = SmsRepository(context).getSmsThread(number)
