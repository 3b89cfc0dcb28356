package database

import com.melnerio.model.SmsClass
import com.melnerio.model.SmsThread
import java.util.concurrent.Callable

/*
 * Tasks that callers run on DatabaseRepository.executor. The Int that callers pass to the insert
 * tasks (always 1) is not read.
 */

/** Stores a message and gives its row id. */
class InsertSmsTask(private val repository: DatabaseRepository, private val sms: SmsClass, kind: Int) : Callable<Long> {
    override fun call(): Long = repository.dao.insertSms(sms)
}

/** Stores a thread and gives its row id. */
class InsertThreadTask(private val repository: DatabaseRepository, private val thread: SmsThread, kind: Int) :
    Callable<Long> {
    override fun call(): Long = repository.dao.insertThread(thread)
}

/** Stores the status the server reports for the message with this server id. */
class SmsStatusUpdateTask(
    private val repository: DatabaseRepository,
    private val status: String,
    private val message: String?,
    private val platformId: Long
) : Runnable {
    override fun run() {
        repository.dao.updateStatusByPlatformId(status, message, platformId)
    }
}
