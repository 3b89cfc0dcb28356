/*
 * Runs the message store's SQL over one RoomDatabase. The two insert adapters and the prepared
 * delete and update statements are created with the DAO and kept in fields, so each call reuses
 * them. Reads go through db.rows or db.liveRows and turn each cursor row into an object with
 * readSms or readThread. Inserts return the new row id; deletes and updates return the number of
 * rows they changed.
 */
package database

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.room.RoomDatabase
import com.melnerio.model.SmsClass
import com.melnerio.model.SmsThread
import dao.bindAll
import dao.insert
import dao.insertion
import dao.int
import dao.liveRows
import dao.long
import dao.rows
import dao.statement
import dao.text
import dao.update

/**
 * The DAO of the sms and sms_threads tables, in the shape of Room's generated implementation. The
 * tasks that inline its bodies reach the database, the insertion adapters and the shared
 * statements through its fields.
 */
class SmsDaoImpl(@JvmField val db: RoomDatabase) {

    /**
     * The eight values bind in the statement's column order. nullif turns an id of 0 into NULL,
     * which lets the table assign the key. OR ABORT makes an insert whose id is already stored
     * fail rather than replace the row.
     */
    @JvmField
    val smsInsertionAdapter = db.insertion<SmsClass>(
        "INSERT OR ABORT INTO `sms` (`id`,`number`,`smsText`,`smsTimeStamp`,`status`,`message`,`platformId`,`seen`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"
    ) { s, m -> s.bindAll(m.id, m.number, m.smsText, m.smsTimeStamp, m.status, m.message, m.platformId, m.seen) }

    /**
     * Same rule for threads: an id of 0 binds as NULL, and the five values follow the column list.
     */
    @JvmField
    val threadInsertionAdapter = db.insertion<SmsThread>(
        "INSERT OR ABORT INTO `sms_threads` (`id`,`number`,`contactName`,`timeStamp`,`text`) VALUES (nullif(?, 0),?,?,?,?)"
    ) { s, t -> s.bindAll(t.id, t.number, t.contactName, t.timeStamp, t.text) }

    /** Clears the messages. */
    @JvmField
    val firstClearStatement = db.statement("DELETE FROM sms")

    /** Clears the threads. */
    @JvmField
    val secondClearStatement = db.statement("DELETE FROM sms_threads")

    @JvmField
    val deleteSmsByNumberStatement = db.statement("DELETE FROM sms WHERE number = ?")

    private val deleteSmsStatement = db.statement("DELETE FROM sms WHERE id = ?")
    private val deleteThreadStatement = db.statement("DELETE FROM sms_threads WHERE number = ?")
    private val updateThreadStatement =
        db.statement("UPDATE sms_threads SET timeStamp = ?, text = ?, contactName = ? WHERE id = ?")
    private val updateSmsStatusStatement =
        db.statement("UPDATE sms SET platformId = ?, status = ?, message = ? WHERE id = ?")
    private val updateStatusByPlatformIdStatement =
        db.statement("UPDATE sms SET status = ?, message = ? WHERE platformId = ?")

    fun insertSms(sms: SmsClass): Long = db.insert(smsInsertionAdapter, sms)

    fun insertThread(thread: SmsThread): Long = db.insert(threadInsertionAdapter, thread)

    fun getSmsThreads(): LiveData<List<SmsThread>> =
        db.liveRows(arrayOf("sms_threads"), "SELECT * FROM sms_threads ORDER BY timeStamp DESC", ::readThread)

    /**
     * firstOrNull gives null when the number has no thread. The query has no ORDER BY, so if
     * several threads share one number, which of them comes back is not fixed.
     */
    fun getThread(number: String): SmsThread? =
        db.rows("SELECT * FROM sms_threads WHERE number = ?", number, read = ::readThread).firstOrNull()

    /** The messages of a number, oldest first. */
    fun getSmsByNumber(number: String): List<SmsClass> =
        db.rows("SELECT * FROM sms WHERE number = ? ORDER BY smsTimeStamp", number, read = ::readSms)

    fun getSmsByStatus(status: String): List<SmsClass> =
        db.rows("SELECT * FROM sms WHERE status = ?", status, read = ::readSms)

    /**
     * COUNT(*) yields exactly one row even for a number with no messages, so first() always finds
     * a row, and the result is 0 in that case.
     */
    fun countSms(number: String): Int =
        db.rows("SELECT COUNT(*) FROM sms WHERE number = ?", number) { it.getInt(0) }.first()

    fun deleteSms(id: Long): Int = db.update(deleteSmsStatement, id)

    fun deleteSmsByNumber(number: String): Int = db.update(deleteSmsByNumberStatement, number)

    fun deleteThread(number: String): Int = db.update(deleteThreadStatement, number)

    /**
     * Parameters arrive as (id, timeStamp, text, contactName) but bind as (timeStamp, text,
     * contactName, id) to match the placeholders. For example, updateThread(7, 1000, "hi", null)
     * sets thread 7's time to 1000 and its text to "hi". The result is 0 when no thread has that
     * id.
     */
    fun updateThread(id: Long, timeStamp: Long, text: String?, contactName: String?): Int =
        db.update(updateThreadStatement, timeStamp, text, contactName, id)

    /** Stores the server's id for a message, with its status and the server's text about it. */
    fun updateSmsStatus(id: Long, platformId: Long, status: String, message: String?): Int =
        db.update(updateSmsStatusStatement, platformId, status, message, id)

    /**
     * Every message carrying this server id is updated, so the count can exceed 1.
     */
    fun updateStatusByPlatformId(status: String, message: String?, platformId: Long): Int =
        db.update(updateStatusByPlatformIdStatement, status, message, platformId)

    /**
     * Columns are read by name, so the order in which SELECT * returns them does not matter.
     */
    private fun readSms(c: Cursor) = SmsClass(c.long("id")).apply {
        number = c.text("number")
        smsText = c.text("smsText")
        smsTimeStamp = c.long("smsTimeStamp")
        status = c.text("status")
        message = c.text("message")
        platformId = c.long("platformId")
        seen = c.int("seen")
    }

    private fun readThread(c: Cursor) = SmsThread(c.long("id")).apply {
        number = c.text("number")
        contactName = c.text("contactName")
        timeStamp = c.long("timeStamp")
        text = c.text("text")
    }
}
