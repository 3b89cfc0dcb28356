package com.melnerio.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melnerio.managers.ManageNumbers
import com.melnerio.retrofit.ApiCallsRef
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
}
