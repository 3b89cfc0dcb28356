package com.melnerio.ui.contact

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.melnerio.model.ContactClass

/** The contact list's state: whether contacts may be read, and the contacts once loaded. */
class ContactsViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context = application.applicationContext
    val permissionGranted: MutableLiveData<Boolean> = MutableLiveData()
    val contacts: MutableLiveData<ArrayList<ContactClass>> = MutableLiveData()
    private val repository = ContactsRepository(context)

    /** Blocks while it reads the contacts; callers run it on IO. */
    fun loadContacts(activity: Activity) {
        if (activity.isFinishing) return
        contacts.postValue(repository.queryContacts())
    }

    /** Request code 1 is the READ_CONTACTS request of ContactsList. */
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray, activity: Activity) {
        if (requestCode == 1) {
            permissionGranted.value = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
        }
    }
}
