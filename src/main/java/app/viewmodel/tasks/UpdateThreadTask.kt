/*
 * Writes the thread's own timestamp and text back along with the resolved contact name, and throws
 * if either the text or the name is null.
 */
package app.viewmodel.tasks

import com.melnerio.model.SmsThread
import com.melnerio.ui.viewmodels.SmsViewModel
import kotlin.jvm.internal.Ref

suspend fun updateThreadTask(
    viewModel: SmsViewModel,
    smsThread: SmsThread,
    contactName: Ref.ObjectRef<String?>
) {
    viewModel.repository.updateThread(
        smsThread.id,
        smsThread.timeStamp,
        smsThread.text!!,
        contactName.element!!
    )
}
