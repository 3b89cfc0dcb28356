package com.melnerio.ui.viewmodels

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melnerio.managers.ManageNumbers
import com.melnerio.retrofit.ApiCallsRef
import app.viewmodel.tasks.offlineCallingSync
import data.PreferencesRepository
import logging.AppLogger

/** View model of the offline calling screen's pinless numbers. */
class OfflineCallingViewModel(
    val repository: PreferencesRepository,
    val manageNumbers: ManageNumbers,
    val apiCallsRef: ApiCallsRef,
    val writeLog: AppLogger,
) : ViewModel() {
    /** The pinless numbers as ContactNumberClass items. */
    val offlineNumbers: MutableLiveData<List<Any>?> = MutableLiveData()

    /**
     * Deletes a pinless number on the server (a row's delete button, ClickHandler mode 0); the
     * answer's numbers are stored and the list is read again. method names the call in the log.
     */
    suspend fun deletePinlessNumber(number: String, activity: Activity, method: String) =
        offlineCallingSync(this, number, activity, method)
}
