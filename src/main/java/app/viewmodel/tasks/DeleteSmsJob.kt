/*
 * Deletes all stored SMS rows for one address through the repository's DAO, and tells the
 * repository only when at least one row was removed. The object is itself the coroutine body, and
 * the scope it receives is not used.
 */
package app.viewmodel.tasks

import androidx.room.RoomDatabase
import androidx.room.SharedSQLiteStatement
import com.melnerio.ui.viewmodels.SmsViewModel
import database.SmsDaoImpl
import data.SmsRepository
import kotlinx.coroutines.CoroutineScope

class DeleteSmsJob(
    private val viewModel: SmsViewModel,
    private val address: String?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val repository: SmsRepository = viewModel.repository
        // A null address throws NullPointerException here, before the database is touched.
        val number = address!!
        val dao: SmsDaoImpl = repository.smsDao
        val database: RoomDatabase = dao.db
        // Room rejects this call when it runs inside a suspending transaction.
        database.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = dao.deleteSmsByNumberStatement
        // The shared statement is bound with the number at index 1 and run inside a transaction.
        // It is released in the outer finally even if execution throws. Ending the transaction
        // without setTransactionSuccessful rolls it back.
        val statement = sharedStatement.acquire()
        statement.bindString(1, number)
        val deleted = try {
            database.beginTransaction()
            try {
                val count = statement.executeUpdateDelete()
                database.setTransactionSuccessful()
                count
            } finally {
                database.endTransaction()
            }
        } finally {
            sharedStatement.release(statement)
        }

        // A count of 0 means nothing matched, so no notification is sent.
        if (deleted > 0) {
            viewModel.repository.onMessagesDeleted(number)
        }
    }
}
