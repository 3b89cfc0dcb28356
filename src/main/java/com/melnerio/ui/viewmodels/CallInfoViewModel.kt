package com.melnerio.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.melnerio.model.CallLog
import com.melnerio.ui.contact.ContactsRepository
import data.PreferencesRepository

/** The call shown by CallInfo and the numbers of the contact who holds its number. */
class CallInfoViewModel(application: Application) : AndroidViewModel(application) {

    /** Whether the call's number belongs to a contact, and that contact's numbers. */
    class PhoneNumbers(val isNumbersListAvailable: Boolean, val numbers: List<String>)

    val repository = PreferencesRepository(application.applicationContext)
    val contactsRepository = ContactsRepository(application.applicationContext)
    val callLogs: MutableLiveData<CallLog?> = MutableLiveData()
    val phoneNumbers: MutableLiveData<PhoneNumbers?> = MutableLiveData()
}
