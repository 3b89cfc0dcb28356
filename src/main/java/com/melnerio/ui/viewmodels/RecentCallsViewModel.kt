package com.melnerio.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.melnerio.model.RecentCall
import dao.statement
import dao.update
import data.PreferencesRepository

/** The recent-calls tab's data: the stored calls, newest first, and their deletion. */
class RecentCallsViewModel(application: Application) : AndroidViewModel(application) {

    /** One emission of the recent-calls table. */
    class CallsData(val data: List<RecentCall>)

    private val dao = PreferencesRepository(application.applicationContext).recentCallDao
    private val database = dao.database
    private val deleteRecentCallStatement = database.statement("DELETE FROM recent_calls WHERE id = ?")
    private val deleteCallDetailsStatement = database.statement("DELETE FROM call_logs WHERE id = ?")

    val callsLiveData: LiveData<CallsData> =
        dao.getRecentCalls().map { CallsData(it) }

    /** Blocks; callers run it on IO. */
    fun deleteRecentCall(id: Long) {
        database.update(deleteRecentCallStatement, id)
    }

    /** Removes the call's stored details; blocks, so callers run it on IO. */
    fun deleteCallDetails(id: Long) {
        database.update(deleteCallDetailsStatement, id)
    }
}
