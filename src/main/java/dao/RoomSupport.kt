package dao

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteStatement

/*
 * The bodies that Room's generated DAO methods repeat for every query, written once for the DAOs
 * of KcDatabase.
 */

/** Binds the arguments to the ?s in order: null, a number (Boolean as 0/1) or text. */
internal fun SupportSQLiteProgram.bindAll(vararg args: Any?) {
    args.forEachIndexed { i, arg ->
        when (arg) {
            null -> bindNull(i + 1)
            is Boolean -> bindLong(i + 1, if (arg) 1L else 0L)
            is Number -> bindLong(i + 1, arg.toLong())
            else -> bindString(i + 1, arg.toString())
        }
    }
}

internal fun RoomDatabase.statement(sql: String): SharedSQLiteStatement =
    object : SharedSQLiteStatement(this) {
        override fun createQuery() = sql
    }

internal fun <T> RoomDatabase.insertion(sql: String, binder: (SupportSQLiteStatement, T) -> Unit) =
    object : EntityInsertionAdapter<T>(this) {
        override fun createQuery() = sql
        override fun bind(statement: SupportSQLiteStatement, entity: T) = binder(statement, entity)
    }

/** Inserts in a transaction and returns the row id. */
internal fun <T> RoomDatabase.insert(adapter: EntityInsertionAdapter<T>, entity: T): Long {
    assertNotSuspendingTransaction()
    beginTransaction()
    try {
        val id = adapter.insertAndReturnId(entity)
        setTransactionSuccessful()
        return id
    } finally {
        endTransaction()
    }
}

/** Runs an UPDATE or DELETE in a transaction and returns the number of rows it changed. */
internal fun RoomDatabase.update(statement: SharedSQLiteStatement, vararg args: Any?): Int {
    assertNotSuspendingTransaction()
    val compiled = statement.acquire()
    compiled.bindAll(*args)
    try {
        beginTransaction()
        try {
            val count = compiled.executeUpdateDelete()
            setTransactionSuccessful()
            return count
        } finally {
            endTransaction()
        }
    } finally {
        statement.release(compiled)
    }
}

internal fun <T> RoomDatabase.rows(sql: String, vararg args: Any?, read: (Cursor) -> T): List<T> {
    val statement = RoomSQLiteQuery.acquire(sql, args.size)
    statement.bindAll(*args)
    assertNotSuspendingTransaction()
    val cursor = query(this, statement, false, null)
    try {
        val result = ArrayList<T>(cursor.count)
        while (cursor.moveToNext()) {
            result.add(read(cursor))
        }
        return result
    } finally {
        cursor.close()
        statement.release()
    }
}

/** A LiveData of the query's rows that the invalidation tracker refreshes when a table changes. */
internal fun <T> RoomDatabase.liveRows(tables: Array<String>, sql: String, read: (Cursor) -> T): LiveData<List<T>> =
    invalidationTracker.createLiveData(tables, false) { rows(sql, read = read) }

internal fun Cursor.text(column: String): String? = getString(getColumnIndexOrThrow(column))

internal fun Cursor.long(column: String): Long = getLong(getColumnIndexOrThrow(column))

internal fun Cursor.int(column: String): Int = getInt(getColumnIndexOrThrow(column))
