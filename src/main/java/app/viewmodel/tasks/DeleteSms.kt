/*
 * Deletes one message through the view model's repository, then keeps its conversation thread
 * consistent with what remains. If no messages are left for the number, the thread is deleted and
 * the hosting activity is finished. Otherwise the thread is updated from the message at the end of
 * the remaining list. Failures are recorded as non-fatal Crashlytics exceptions rather than
 * thrown.
 */
package app.viewmodel.tasks

import android.app.Activity
import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melnerio.model.SmsClass
import com.melnerio.ui.viewmodels.SmsViewModel

suspend fun DeleteSms(viewModel: SmsViewModel, sms: SmsClass, context: Context) {
    viewModel.apply {
        // Only a result of 0 counts as failure; any other value goes on to thread maintenance.
        val response = repository.deleteCompleteSms(sms)
        when (response) {
            0 -> FirebaseCrashlytics.getInstance().recordException(Exception("Sms couldn't be deleted"))
            else -> {
                // sms.number must be non-null here, or the !! throws. The thread is used only when
                // its number equals the message's number.
                val thread = repository.getSmsThread(sms.number!!)
                if (thread != null && thread.number == sms.number) {
                    thread.apply {
                        // The element at size - 1 supplies the thread's new timestamp and text, so
                        // the repository's list order decides which message that is.
                        repository.getCompleteFilteredSms(sms.number!!).apply {
                            if (isEmpty()) {
                                // A result of 1 is success. Even on failure the activity still
                                // finishes, so context must be an Activity or the cast throws.
                                when (repository.deleteThread(sms.number!!)) {
                                    1 -> {}
                                    else -> FirebaseCrashlytics.getInstance().recordException(Exception("Couldn't delete sms thread"))
                                }
                                (context as Activity).finish()
                            } else {
                                // Inside the list's apply, id and contactName resolve to the thread's
                                // fields. The repository returns affected rows, and 1 is expected.
                                when (repository.updateThread(id, get(size - 1).smsTimeStamp, get(size - 1).smsText!!, contactName!!)) {
                                    1 -> {}
                                    else -> FirebaseCrashlytics.getInstance().recordException(Exception("Couldn't update sms thread"))
                                }
                            }
                        }
                    }
                } else {
                    // The message stays deleted; only the missing or mismatched thread is
                    // reported.
                    FirebaseCrashlytics.getInstance().recordException(Exception("Couldn't find sms thread"))
                }
            }
        }
    }
}
