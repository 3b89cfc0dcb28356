/*
 * Gathers the data of one contact's info screen on the IO dispatcher and hands it over through
 * LiveData. loadContactData reads the contact id from the ContactInfo activity and fetches that
 * contact's numbers through ContactsRepository. It then fills the shared country fields: the
 * default country from the "settings" preferences, and the country matched from the first number's
 * digits. loadSpeedDials collects the speed dials of all the contact's numbers. Every result goes
 * out by postValue, so observers receive it on the main thread.
 */
package com.melnerio.ui.contact

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melnerio.model.ContactClass
import com.melnerio.model.CountryCodeClass
import com.melnerio.model.SpeedDialClass
import data.PreferencesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Loads one contact's numbers, the default country and the contact's country for ContactInfo. */
class ContactInfoViewModel(application: Application) : AndroidViewModel(application) {

    val contactsRepository = ContactsRepository(application.applicationContext)
    private val repository = PreferencesRepository(application.applicationContext)
    val defaultCountry: MutableLiveData<CountryCodeClass?> = MutableLiveData()
    val contactCountry: MutableLiveData<CountryCodeClass?> = MutableLiveData()
    val speedDials: MutableLiveData<List<SpeedDialClass>> = MutableLiveData()

    /** The numbers of the contact whose id the screen holds; also looks up the countries. */
    fun loadContactData(activity: Activity): LiveData<List<ContactClass>> {
        val liveData = MutableLiveData<List<ContactClass>>()
        // The cast requires a ContactInfo activity; any other activity throws a ClassCastException
        // before any work starts.
        val contactId = (activity as ContactInfo).contactId
        // Only the application context is captured by the coroutine.
        val context = activity.applicationContext
        CoroutineScope(Dispatchers.IO).launch {
            val numbers = contactsRepository.queryContactNumbers(contactId)
            // This is null when no default country is stored, and then defaultCountry is posted as
            // null.
            val isoCode = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("default_country", null)
            defaultCountry.postValue(isoCode?.let { repository.getCountryByCode(it) })
            val number = numbers.firstOrNull()?.number
            // Only the first number decides the contact's country. Non-digit characters are
            // dropped first, so "+1 (555) 010-2000" is looked up as "15550102000".
            contactCountry.postValue(number?.let { repository.getCountryByNumber(it.filter { c -> c.isDigit() }) })
            // With no numbers, the returned LiveData never gets a value, while both country fields
            // are still posted.
            if (numbers.isNotEmpty()) liveData.postValue(numbers)
        }
        return liveData
    }

    /** The stored speed dials that hold one of the contact's numbers. */
    fun loadSpeedDials(contactId: Long, context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            // Entries whose number is null are skipped.
            val numbers = contactsRepository.queryContactNumbers(contactId).mapNotNull { it.number }
            // Results are joined in the order of the numbers, and duplicates are not removed.
            speedDials.postValue(numbers.flatMap { repository.findSpeedDials(it) })
        }
    }
}
