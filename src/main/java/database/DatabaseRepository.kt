package database

import android.content.Context
import com.melnerio.database.KcDatabase
import com.melnerio.model.CountryCodeClass
import com.melnerio.model.SmsThread
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The older managers' repository (ManageSms, ManageRates, ManageCountries, ApiCalls). Its work runs
 * on [executor], on which callers also submit the insert and query tasks; the writes return at
 * once, the reads wait for their result.
 */
class DatabaseRepository(context: Context) {

    private val database = KcDatabase.getInstance(context)

    @JvmField
    val dao: SmsDaoImpl = database.getSmsDao()

    @JvmField
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun getThread(number: String): SmsThread? = executor.submit(Callable { dao.getThread(number) }).get()

    /** Deletes the number's thread and its messages. */
    fun deleteThread(number: String) {
        executor.execute {
            dao.deleteSmsByNumber(number)
            dao.deleteThread(number)
        }
    }

    fun updateThread(id: Long, timeStamp: Long, text: String?, contactName: String?) {
        executor.execute { dao.updateThread(id, timeStamp, text, contactName) }
    }

    /** Stores the server's id for a message, with its status and the server's text about it. */
    fun updateSms(smsId: Long, platformId: Long, status: String, message: String?) {
        executor.execute { dao.updateSmsStatus(smsId, platformId, status, message) }
    }

    /** Replaces the stored countries; callers run it on [executor]. */
    fun saveCountries(countries: List<CountryCodeClass>) {
        database.getDao().insertCountries(countries)
    }
}
