/*
 * Walks the given SMS threads and resolves each thread's number to a contact name. When no contact
 * name is found, the display-formatted number is used instead. Every thread whose stored name
 * differs from the resolved one gets a background update. If the list is changed during the loop,
 * the error is logged and the remaining threads are skipped.
 */
package app.viewmodel.tasks

import android.content.Context
import com.melnerio.model.SmsThread
import com.melnerio.ui.viewmodels.SmsViewModel
import java.util.ConcurrentModificationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

 suspend fun refreshSmsThreadsTask(
    smsThreads: List<SmsThread>,
    viewModel: SmsViewModel,
    context: Context
) {
    try {
        for (smsThread in smsThreads) {
            val displayNumber = viewModel.manageNumbers.formatForDisplay(smsThread.number)
            val contactName: Ref.ObjectRef<String?> = Ref.ObjectRef()
            contactName.element = viewModel.getContactName(context, displayNumber)
            if (contactName.element == null) {
                contactName.element = displayNumber
            }
            if (contactName.element != smsThread.contactName) {
                // The update runs on a new IO scope that is not tied to the view model, so this
                // function returns before any of these updates finish.
                CoroutineScope(Dispatchers.IO).launch {
                    updateThreadTask(viewModel, smsThread, contactName)
                }
            }
        }
    } catch (e: ConcurrentModificationException) {
        viewModel.logger.writeLog(context, SmsViewModel::class.java, "Error updating sms list: $e")
    }
}
