package com.melnerio.ui.viewmodels

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.sendSmsTask
import com.melnerio.model.SmsClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageCountries
import com.melnerio.managers.ManageNumbers
import com.melnerio.retrofit.ApiCallsRef
import logging.AppLogger
import data.PreferencesRepository
import data.SmsRepository

/**
 * Backs the SMS screen: it reads one number's messages, sends a message and looks up contact
 * names. Reads go through SmsRepository, and getSmsList's LiveData runs its query again whenever
 * the sms table changes, so a message written by sendSmsTask shows up without a manual refresh.
 */
class SmsViewModel(
    val context: Application,
    val mRepository: PreferencesRepository,
    manageContacts: ManageContacts,
    val manageNumbers: ManageNumbers,
    val manageCountries: ManageCountries,
    val apiCalls: ApiCallsRef,
    val logger: AppLogger,
) : ViewModel() {
    @JvmField
    val repository = SmsRepository(context)
    var loaded = false
    val liveData: MutableLiveData<Any> = MutableLiveData()
    // Cleared once the status check stores a final status.
    var sync = true

    /**
     * The stored messages of one number, oldest first, read off the main thread and again whenever
     * the sms table changes (a sent message, a new status).
     */
    fun getSmsList(number: String): LiveData<List<SmsClass>> =
        repository.smsDao.db.invalidationTracker.createLiveData(arrayOf("sms"), false) {
            // This query runs off the main thread each time the tracker reports a change to the
            // sms table.
            repository.getCompleteFilteredSms(number)
        }

    fun sendSms(number: String?, activity: Activity, text: String?) {
        // The number must not be null: !! throws inside the coroutine before sendSmsTask runs.
        viewModelScope.launch(Dispatchers.IO) { sendSmsTask(this@SmsViewModel, number!!, activity, text) }
    }

    fun errorSms(activity: Activity) {
        // The error is logged with ApiCallsRef as its source class.
        logger.logError(activity, ApiCallsRef::class.java, "OnError called for method checkSmsStatus")
    }

    suspend fun getContactName(context: Context, contactNumber: String?): String? {

        // A null or empty number returns null without any lookup.
        if (!contactNumber.isNullOrEmpty()) {
            val contactId = mRepository.getContactIdByPhone(context, contactNumber)

            val contact = mRepository.getContactById(context, contactId)
            if (contact.name == null) {
                // If the contact found by id has no name, the name looked up by phone number is
                // used instead.
                contact.name = mRepository.getContactNameByPhone(context, contactNumber)
            }

            return contact.name
        }
        return null
    }
}
