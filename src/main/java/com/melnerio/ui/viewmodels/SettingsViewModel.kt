package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.SaveDialPadSound
import app.viewmodel.tasks.SettingsSetTrueAction
import app.viewmodel.tasks.SubscribeNotifications
import com.melnerio.managers.ManageNotifications
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.ui.Settings
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import data.PreferencesRepository

class SettingsViewModel(
    application: Application,
    val repository: PreferencesRepository,
    val notificationManager: ManageNotifications,
    val apiCalls: ApiCallsRef,
    private val appLogger: AppLogger,
) : ViewModel() {

    private val progressLiveData: MutableLiveData<Any> = MutableLiveData()
    private val dialPadSoundLiveData: MutableLiveData<Any> = MutableLiveData()
    val resultLiveData: MutableLiveData<Any> = MutableLiveData()

    /**
     * Returns at once. SaveDialPadSound runs on the IO dispatcher with the checked state.
     */
    fun setDialPadSound(settings: Settings, checked: Boolean) {
        Log.d("DEBUG_LOG", "setDialPadSound:$checked")
        CoroutineScope(Dispatchers.IO).launch {
            val task = SaveDialPadSound(settings, this@SettingsViewModel, checked)
            task.execute()
        }
    }

    /**
     * Starts two independent coroutines whose completion order is not fixed. The first runs on
     * viewModelScope and is cancelled when the view model is cleared. The second runs on the IO
     * dispatcher in a scope of its own.
     */
    fun unsubscribeNotificationToken(context: Context, debugMode: Boolean) {
        viewModelScope.launch {
            val task = SettingsSetTrueAction(this@SettingsViewModel)
            task.execute()
        }
        CoroutineScope(Dispatchers.IO).launch {
            val task = SubscribeNotifications(
                context,
                this@SettingsViewModel,
                "unsubscribeNotificationToken",
                null,
                debugMode
            )
            task.execute()
        }
    }
}
