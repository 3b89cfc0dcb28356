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
            val contactN = viewModel.manageNumbers.formatForDisplay(smsThread.number)
            val contactNumber: Ref.ObjectRef<String?> = Ref.ObjectRef()
            // Falls back to the display-formatted number when no contact name is found.
            contactNumber.element = viewModel.getContactName(context, contactN)
            if (contactNumber.element == null) {
                contactNumber.element = contactN
            }
            // Only threads whose stored name differs are updated, each in its own IO coroutine
            // that is not awaited.
            if (contactNumber.element != smsThread.contactName) {
                CoroutineScope(Dispatchers.IO).launch {
                    updateThreadTask(viewModel, smsThread, contactNumber)
                }
            }
        }
    } catch (e: ConcurrentModificationException) {
        viewModel.logger.writeLog(context, SmsViewModel::class.java, "Error updating sms list: $e")
    }
}
