package app.ui.calls

import com.melnerio.managers.ManageContacts
import com.melnerio.model.SmsThread
import com.melnerio.ui.contact.ContactsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows the photo of the contact who holds the thread's number in the thread row, when there is one. */
class ThreadPreviewLoader(
    private val adapter: MainListAdapter,
    private val thread: SmsThread,
    private val holder: SmsThreadHolder
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val number = thread.number ?: return
        val contactId = withContext(Dispatchers.IO) {
            ContactsRepository(adapter.context).findContactId(number)
        }
        if (contactId != 0L) {
            ManageContacts.loadContactPhoto(contactId, holder.avatarView, true)
        }
    }
}
