package data

import android.content.Context
import com.melnerio.database.KcDatabase
import com.melnerio.model.SmsClass
import com.melnerio.model.SmsThread
import database.SmsDaoImpl

/**
 * The SMS screens' repository over the sms and sms_threads tables. Its calls block, so callers run
 * them off the main thread; some tasks run the DAO's statements themselves through [smsDao].
 */
class SmsRepository(context: Context) {

    @JvmField
    val smsDao: SmsDaoImpl = KcDatabase.getInstance(context).getSmsDao()

    fun getSmsThread(number: String): SmsThread? = smsDao.getThread(number)

    /** Returns the number of threads changed, 1 when the thread exists. */
    fun updateThread(id: Long, timeStamp: Long, text: String, contactName: String): Int =
        smsDao.updateThread(id, timeStamp, text, contactName)

    /** Returns the number of threads deleted. */
    fun deleteThread(number: String): Int = smsDao.deleteThread(number)

    /** Returns the number of messages deleted. */
    fun deleteCompleteSms(sms: SmsClass): Int = smsDao.deleteSms(sms.id)

    /** The messages of a number, oldest first. */
    fun getCompleteFilteredSms(number: String): List<SmsClass> = smsDao.getSmsByNumber(number)

    fun getPendingSms(): List<SmsClass> = smsDao.getSmsByStatus("pending")

    /** Stores the server's id for a message, with its status and the server's text about it. */
    fun updateSmsStatus(id: Long, platformId: Long, status: String, message: String?): Int =
        smsDao.updateSmsStatus(id, platformId, status, message)

    /** Stores the status the server reports for the message with this server id. */
    fun updateCompleteSms(status: String, message: String, platformId: Long): Int =
        smsDao.updateStatusByPlatformId(status, message, platformId)

    /** Once a number's messages are deleted, its thread goes too. */
    fun onMessagesDeleted(number: String) {
        smsDao.deleteThread(number)
    }
}
