package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageCountries
import com.melnerio.managers.ManageNumbers
import com.melnerio.retrofit.ApiCallsRef
import logging.AppLogger
import data.PreferencesRepository
import data.SmsRepository

class SmsViewModel(
    val application: Application,
    val mRepository: PreferencesRepository,
    manageContacts: ManageContacts,
    val numberManager: ManageNumbers,
    val countryManager: ManageCountries,
    val apiCalls: ApiCallsRef,
    private val appLogger: AppLogger,
) : ViewModel() {
    @JvmField
    val repository = SmsRepository(application)
    var loaded = false
    val liveData: MutableLiveData<Any> = MutableLiveData()

    /**
     * A null or empty number returns null without touching the repository.
     */
    suspend fun getContactName(context: Context, contactNumber: String?): String? {

        if (!contactNumber.isNullOrEmpty()) {
            val contactId = mRepository.getContactIdByPhone(context, contactNumber)

            val contact = mRepository.getContactById(context, contactId)
            // Only a null name triggers the second lookup by phone; an empty name is kept.
            if (contact.name == null) {
                contact.name = mRepository.getContactNameByPhone(context, contactNumber)
            }

            return contact.name
        }
        return null
    }
}
