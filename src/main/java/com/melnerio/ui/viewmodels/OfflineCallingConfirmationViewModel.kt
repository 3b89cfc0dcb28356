/*
 * Supports the offline-call confirmation screen with contact and speed-dial lookups, the stored
 * pinless numbers, and call-log saving. Most methods start a task on the IO dispatcher and pass it
 * this view model, so the task can reach the managers and LiveData here. The speed-dial list comes
 * from loadContactsTask. findSpeedDialName matches a dialled number against that list after
 * removing every non-digit character. updatePinlessNumber reads the JSON list from shared
 * preferences, changes it and saves it back through ManageOfflineCalls.
 */
package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.ConnectivityChecker
import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.OfflineCallingContactClassAction
import app.viewmodel.tasks.loadContactTask
import app.viewmodel.tasks.loadContactsTask
import app.viewmodel.tasks.setSpeedDialTask
import com.google.gson.Gson
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.model.PinlessNumber
import app.viewmodel.tasks.saveContactTask
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageSpeedDials
import com.melnerio.model.ContactClass
import com.melnerio.model.SpeedDialClass
import com.melnerio.retrofit.ApiCallsRef
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import data.PreferencesRepository
import java.util.regex.Matcher
import java.util.regex.Pattern

class OfflineCallingConfirmationViewModel(
    val application: Application,
    val apiCalls: ApiCallsRef,
    val repository: PreferencesRepository,
    val numberManager: ManageNumbers,
    appLogger: AppLogger,
    val speedDialManager: ManageSpeedDials,
    val connectivityChecker: ConnectivityChecker
) : ViewModel() {
    val speedDialLiveData: MutableLiveData<Any> = MutableLiveData()
    private val callLogLiveData: MutableLiveData<Any> = MutableLiveData()
    private val contactLiveData: MutableLiveData<Any> = MutableLiveData()


    /**
     * Another name for numberManager, so callers that use either name get the same instance.
     */
    val manageNumbers: ManageNumbers get() = numberManager

    /** The speed dials from the cache; none gives an empty list. */
    suspend fun loadSpeedDials(): List<SpeedDialClass> = loadContacts() ?: emptyList()

    /** Looks the dialled number up in the contacts; the result comes through speedDialLiveData. */
    fun loadContact(number: String, context: Context) {
        // Runs in its own scope, not viewModelScope, so the lookup continues after the view model
        // is cleared.
        CoroutineScope(Dispatchers.IO).launch {
            loadContactTask(this@OfflineCallingConfirmationViewModel, number, context)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun onContactLoaded(contact: ContactClass) {
        // The action object is cast to the block type that launch expects. The cast is unchecked,
        // which is why the warning is suppressed, and the block runs in viewModelScope on its main
        // dispatcher.
        viewModelScope.launch(block = OfflineCallingContactClassAction(this, contact, null) as suspend CoroutineScope.() -> Unit)
    }

    /** Offers the dialled number a speed-dial slot, on the IO dispatcher. */
    fun setSpeedDial(number: String, context: Context, contactList: List<SpeedDialClass>, speedDials: List<SpeedDialClass>) {
        CoroutineScope(Dispatchers.IO).launch {
            // Both lists are copied, so the task can change them without touching the caller's
            // lists. speedDials is passed before contactList.
            setSpeedDialTask(this@OfflineCallingConfirmationViewModel, number, context, speedDials.toMutableList(), contactList.toMutableList())
        }
    }

    /** Keeps the stored pinless numbers in step with the server's answer for one number. */
    fun updatePinlessNumber(pinlessNumber: PinlessNumber) {
        val context = application
        // A missing key gives an empty string, which is read as an empty list.
        val saved = context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE).getString("pinless_numbers", "")
        // The saved value is a JSON array of phone strings, parsed with Gson.
        val numbers = if (saved.isNullOrEmpty()) ArrayList() else Gson().fromJson(saved, Array<String>::class.java).toMutableList()
        numbers.remove(pinlessNumber.phone)
        // Removing before adding stops a second copy. For a saved list of ["111","222"] with phone
        // "111": when not deleted the result is ["222","111"], and when deleted it is ["222"].
        // remove drops only the first match, so copies already in the list stay.
        if (!pinlessNumber.isDeleted) numbers.add(pinlessNumber.phone)
        ManageOfflineCalls.savePinlessNumbers(numbers.toTypedArray(), context)
    }

    /**
     * Runs loadContactsTask on the IO dispatcher. A null result is passed on to the caller.
     */
    private suspend fun loadContacts(): List<SpeedDialClass>? {
        // withContext suspends the caller until the task returns, so loadSpeedDials and
        // findSpeedDialName get the finished list.
        return withContext(Dispatchers.IO) {
            loadContactsTask(this@OfflineCallingConfirmationViewModel)
        }
    }

    fun saveCallLog(
        number: String,
        contactDetails: ContactClass,
        date: Long,
        context: Context,
        access_number: String,
        contactName: String?
    ) {
        Log.d("DEBUG_LOG", "saveNewCalllog")
        CoroutineScope(Dispatchers.IO).launch {
            // The task receives the contact details, the name and the access number along with the
            // date. The two numeric arguments are fixed.
            saveContactTask(
                contactDetails,
                this@OfflineCallingConfirmationViewModel,
                number,
                context,
                contactName,
                6,
                date,
                0,
                access_number
            )
        }
    }

    companion object {

        @JvmStatic
        suspend fun findSpeedDialName(
            offlineCallingConfirmationVM: OfflineCallingConfirmationViewModel,
            phoneNumber: String,
            context: Context
        ): String? {
            // The list is loaded before hasSpeedDials is checked, so the load happens even when
            // there are no speed dials.
            val speedDialList = offlineCallingConfirmationVM.loadContacts()
            if (offlineCallingConfirmationVM.speedDialManager.hasSpeedDials(context)) {
                // Keep only the digits so the number can be matched against stored speed dials
                val PATTERN: Pattern = Pattern.compile("[^\\d]")
                val matcher: Matcher = PATTERN.matcher(phoneNumber)
                // For example, "+1 (555) 010-9999" becomes "15550109999", which is then compared
                // with each stored speed-dial number exactly.
                val number = matcher.replaceAll("")
                speedDialList?.let {
                    for (speedDial in it) {
                        if (number == speedDial.number) {
                            // The first matching speed dial wins, even if later entries share the
                            // number.
                            return speedDial.name
                        }
                    }
                }

            }
            // Returned when there are no speed dials, the list is null, or no number matches.
            return null
        }
    }
}
