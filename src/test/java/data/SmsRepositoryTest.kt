/*
 * Drives SmsViewModel's repository and the task classes DeleteSms, DeleteSmsJob and
 * ClearSmsTablesCoroutine on messages written straight through smsDao. Each thread is stored with
 * its last text, and each message is stored as pending. Status updates are then checked by their
 * row counts, and deletions by reading the tables back.
 */
package data

import app.viewmodel.tasks.ClearSmsTablesCoroutine
import app.viewmodel.tasks.DeleteSms
import app.viewmodel.tasks.DeleteSmsJob
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageCountries
import com.melnerio.managers.ManageNumbers
import com.melnerio.model.SmsClass
import com.melnerio.model.SmsThread
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.retrofit.RetrofitApi
import com.melnerio.ui.viewmodels.SmsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.AppLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SmsRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val viewModel = SmsViewModel(
        app, PreferencesRepository(app), ManageContacts(), ManageNumbers(), ManageCountries(app),
        ApiCallsRef(app, RetrofitApi("")), AppLogger()
    )
    private val repository = viewModel.repository

    /**
     * The thread's text is the last message, for example "second" for storeThread("4410", "first",
     * "second"), and each message gets i + 1, so 1, 2 and so on in order.
     */
    private fun storeThread(number: String, vararg texts: String) {
        // As SendSmsTask stores them: the thread, then each message as pending.
        repository.smsDao.insertThread(SmsThread(1L, number, "Ann", texts.last()))
        texts.forEachIndexed { i, text ->
            repository.smsDao.insertSms(SmsClass(number, text, i + 1L).apply { status = "pending" })
        }
    }

    @Test
    fun aThreadsMessagesAreSentThenDeletedOneByOneAndWithTheThread() = runBlocking(Dispatchers.IO) {
        storeThread("4410", "first", "second")
        val first = repository.getCompleteFilteredSms("4410").first()

        // UpdateSmsStatus keeps the server's id; SendPendingSms then stores the server's status.
        assertEquals(1, repository.updateSmsStatus(first.id, 77L, "pending", ""))
        assertEquals(1, repository.updateCompleteSms("delivered", "ok", 77L))
        assertEquals(listOf("second"), repository.getPendingSms().map { it.smsText })

        // Deleting the newest message leaves the thread with the remaining one.
        DeleteSms(viewModel, repository.getCompleteFilteredSms("4410").last(), app)
        assertEquals(listOf("delivered"), repository.getCompleteFilteredSms("4410").map { it.status })
        assertEquals("first", repository.getSmsThread("4410")!!.text)

        // DeleteSmsJob is passed as launch's suspend block, and join() waits for it, so the thread
        // and its messages are gone before the assertions.
        CoroutineScope(Dispatchers.IO).launch(block = DeleteSmsJob(viewModel, "4410")).join()
        assertTrue(repository.getCompleteFilteredSms("4410").isEmpty())
        assertNull(repository.getSmsThread("4410"))
    }

    @Test
    fun clearingRemovesEveryThreadAndMessage() = runBlocking(Dispatchers.IO) {
        storeThread("4410", "hi")
        storeThread("4420", "hello")

        @Suppress("UNCHECKED_CAST")
        val clear = ClearSmsTablesCoroutine(viewModel, null) as suspend CoroutineScope.() -> Unit
        // join() makes the clearing finish before both numbers' tables are read.
        CoroutineScope(Dispatchers.IO).launch(block = clear).join()

        assertNull(repository.getSmsThread("4410"))
        assertTrue(repository.getCompleteFilteredSms("4420").isEmpty())
    }
}
