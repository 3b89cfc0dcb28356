/*
 * Stores a thread and one message through DatabaseRepository's task classes, each submitted to its
 * executor and awaited with get(). It then deletes the thread and expects the thread and its
 * message count to be gone.
 */
package database

import com.melnerio.model.SmsClass
import com.melnerio.model.SmsThread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tasks.QueryTask

@RunWith(RobolectricTestRunner::class)
class DatabaseRepositoryTest {

    @Test
    fun managersStoreAThreadAndDeleteItWithItsMessages() {
        val repository = DatabaseRepository(RuntimeEnvironment.getApplication())
        // As ManageSms.sendSms, sendSms's status callbacks and ManageSms.deleteThread use it.
        repository.executor.submit(InsertThreadTask(repository, SmsThread(1L, "4410", "Ann", "hi"), 1)).get()
        // The future gives the new row's id, which updateSms uses to record server id 55;
        // SmsStatusUpdateTask then finds the message by that 55.
        val smsId = repository.executor.submit(InsertSmsTask(repository, SmsClass("4410", "hi", 1L), 1)).get()
        repository.updateSms(smsId, 55L, "pending", "")
        repository.executor.submit(SmsStatusUpdateTask(repository, "delivered", "ok", 55L)).get()
        // QueryTask with 1 counts the number's messages: 1 here, 0 after deleteThread.
        assertEquals(1, repository.executor.submit(QueryTask(1, repository, "4410")).get())
        assertEquals("delivered", repository.executor.submit<String?> { repository.dao.getSmsByNumber("4410")[0].status }.get())

        repository.deleteThread("4410")

        assertNull(repository.getThread("4410"))
        assertEquals(0, repository.executor.submit(QueryTask(1, repository, "4410")).get())
    }
}
