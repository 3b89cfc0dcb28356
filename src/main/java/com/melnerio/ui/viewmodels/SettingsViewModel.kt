package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.ReadLocaleSetting
import app.viewmodel.tasks.SaveDialPadSound
import app.viewmodel.tasks.SettingsSetTrueAction
import app.viewmodel.tasks.SubscribeNotifications
import com.melnerio.managers.ManageNotifications
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.ui.CountriesList
import com.melnerio.ui.OfflineCalling
import com.melnerio.ui.Settings
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import data.PreferencesRepository

class SettingsViewModel(
    application: Application,
    val repository: PreferencesRepository,
    val notificationManager: ManageNotifications,
    val apiCalls: ApiCallsRef,
    val appLogger: AppLogger,
) : ViewModel() {

    private val progressLiveData: MutableLiveData<Any> = MutableLiveData()
    @JvmField val dialPadSoundLiveData: MutableLiveData<Boolean> = MutableLiveData()
    @JvmField val resultLiveData: MutableLiveData<Any> = MutableLiveData()
    @JvmField val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    @JvmField val toggleState: MutableLiveData<Boolean> = MutableLiveData()

    /** The notification state the server accepted. */
    val notificationsEnabled = MutableSharedFlow<Boolean>()
    /** The notification state the server refused. */
    val notificationsError = MutableSharedFlow<Boolean>()

    /** The default country's name; nothing posts it yet (readLocaleSetting's country fills the rows). */
    val defaultCountry: LiveData<String> = MutableLiveData()

    /**
     * Returns at once. SaveDialPadSound runs on the IO dispatcher with the checked state.
     */
    fun setDialPadSound(settings: Settings, checked: Boolean) {
        Log.d("DEBUG_LOG", "setDialPadSound:$checked")
        CoroutineScope(Dispatchers.IO).launch {
            val task = SaveDialPadSound(settings, this@SettingsViewModel, checked)
            task.run()
        }
    }

    /**
     * Starts two independent coroutines whose completion order is not fixed. The first runs on
     * viewModelScope and is cancelled when the view model is cleared. The second runs on the IO
     * dispatcher in a scope of its own.
     */
    fun unsubscribeNotificationToken(context: Context, debugMode: Boolean) {
        viewModelScope.launch {
            val task = SettingsSetTrueAction(this@SettingsViewModel, null)
            task.invoke(this, null)
        }
        CoroutineScope(Dispatchers.IO).launch {
            SubscribeNotifications(
                context,
                this@SettingsViewModel,
                "unsubscribeNotificationToken",
                debugMode
            )
        }
    }

    /** Opens the country list, where the default country is picked. */
    fun chooseDefaultCountry(settings: Settings) {
        settings.startActivity(Intent(settings, CountriesList::class.java))
    }

    /** Opens the offline calling screen, where offline calling is switched on or off. */
    fun toggleOfflineCalling(settings: Settings) {
        settings.startActivity(Intent(settings, OfflineCalling::class.java))
    }

    /**
     * Emits the default country (a CountryCodeClass, or null) read from the locale setting. The
     * database lookup runs on IO: Room refuses queries on the main thread.
     */
    fun readLocaleSetting(context: Context): LiveData<Any?> = liveData(Dispatchers.IO) {
        ReadLocaleSetting(this@SettingsViewModel, context).run(this)
    }
}
