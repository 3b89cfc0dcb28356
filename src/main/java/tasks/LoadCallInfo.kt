/*
 * Coroutine body with two lookups run on Dispatchers.IO: the call row, then the numbers of the
 * contact holding that call's number. Each result is written to the view model after returning to
 * the caller's dispatcher.
 */
package tasks

import com.melnerio.model.CallLog
import com.melnerio.ui.viewmodels.CallInfoViewModel
import dao.long
import dao.rows
import dao.text
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Loads the recent call with this id into callLogs, then the numbers of the contact holding its
 * number into phoneNumbers. An unknown id posts nothing.
 */
class LoadCallInfo(
    private val viewModel: CallInfoViewModel,
    private val recentCallId: Long,
    private val completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val callLog = withContext(Dispatchers.IO) {
            // Looks the call up by id and keeps only the first matching row.
            viewModel.repository.recentCallDao.database.rows(
                "SELECT id, number FROM recent_calls WHERE id = ?", recentCallId
            ) { c -> CallLog().apply { id = c.long("id"); number = c.text("number") } }.firstOrNull()
        } ?: return
        // Set before the contact lookup, so the call shows even while its numbers are still
        // loading.
        viewModel.callLogs.value = callLog
        val numbers = withContext(Dispatchers.IO) {
            val number = callLog.number
            // A null or empty number skips the lookup and is treated as contact id 0.
            val contactId = if (number.isNullOrEmpty()) 0L else viewModel.contactsRepository.findContactId(number)
            // Contact id 0 means no contact, giving an empty list; numbers that are null are
            // dropped.
            if (contactId == 0L) emptyList()
            else viewModel.contactsRepository.queryContactNumbers(contactId).mapNotNull { it.number }
        }
        // The flag is true only when at least one number was found; for example, no contact gives
        // (false, []).
        viewModel.phoneNumbers.value = CallInfoViewModel.PhoneNumbers(numbers.isNotEmpty(), numbers)
    }
}
