package com.melnerio.ui.viewmodels

import android.app.Application
import android.database.Cursor
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.melnerio.model.RecentCall
import dao.int
import dao.liveRows
import dao.long
import dao.statement
import dao.text
import dao.update
import data.PreferencesRepository

/** The recent-calls tab's data: the stored calls, newest first, and their deletion. */
class RecentCallsViewModel(application: Application) : AndroidViewModel(application) {

    /** One emission of the recent-calls table. */
    class CallsData(val data: List<RecentCall>)

    private val database = PreferencesRepository(application.applicationContext).recentCallDao.database
    private val deleteRecentCallStatement = database.statement("DELETE FROM recent_calls WHERE id = ?")
    private val deleteCallDetailsStatement = database.statement("DELETE FROM call_logs WHERE id = ?")

    val callsLiveData: LiveData<CallsData> =
        database.liveRows(arrayOf("recent_calls"), "SELECT * FROM recent_calls ORDER BY date DESC", ::readRecentCall)
            .map { CallsData(it) }

    /** Blocks; callers run it on IO. */
    fun deleteRecentCall(id: Long) {
        database.update(deleteRecentCallStatement, id)
    }

    /** Removes the call's stored details; blocks, so callers run it on IO. */
    fun deleteCallDetails(id: Long) {
        database.update(deleteCallDetailsStatement, id)
    }

    private fun readRecentCall(c: Cursor) = RecentCall().apply {
        id = c.long("id")
        name = c.text("name")
        fallbackName = c.text("fallbackName")
        callerId = c.text("callerId")
        callCount = c.int("callCount")
        number = c.text("number")
        flag = c.text("flag")
        date = c.long("date")
        callType = c.int("callType")
    }
}
