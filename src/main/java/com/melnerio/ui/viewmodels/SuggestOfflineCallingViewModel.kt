package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.viewmodel.tasks.LoadContact
import com.melnerio.model.ContactClass
import data.PreferencesRepository
import di.AppComponent
import di.AppInjector

/** The contact of the number SuggestOfflineCalling offers to call offline. */
class SuggestOfflineCallingViewModel(application: Application) : AndroidViewModel(application) {

    val repository: PreferencesRepository =
        (AppInjector.get(application) as AppComponent).preferencesProvider.get()

    val contactLiveData = MutableLiveData<ContactClass?>()

    val contact: LiveData<ContactClass?> get() = contactLiveData

    /** Looks the number up in the contacts; the result is posted to contact on the main thread. */
    suspend fun loadContact(number: String?, context: Context) {
        LoadContact(this, number, context).run()
    }
}
