package com.melnerio.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.melnerio.model.SpeedDialClass
import data.PreferencesRepository
import dao.RecentCallsDao

/** The dial pad's data: the stored speed dials and the recent calls. */
class DialPadViewModel(application: Application) : AndroidViewModel(application) {

    /** The recent-call table and the speed-dial lookup the dial pad reads. */
    class Repository(private val preferences: PreferencesRepository) {
        val recentCallDao: RecentCallsDao
            get() = preferences.recentCallDao

        /** The speed dials stored for this number; blocks, so callers run it off the main thread. */
        fun getByNumber(number: String): List<SpeedDialClass> = preferences.findSpeedDials(number)
    }

    val repository = Repository(PreferencesRepository(application.applicationContext))

    val speedDials: LiveData<List<SpeedDialClass>> = repository.recentCallDao.getSpeedDialsLiveData()
}
