/*
 * Resolves dialed speed-dial entries to full numbers and to offline-calling access numbers.
 * Construction starts a background SpeedDialSync and exposes the repository's speed-dial LiveData.
 * Offline lookups go through findMatchingCountry and getResidentialCountry. The residential
 * country is read from the "offline_calling" preferences, or detected and saved there, and then
 * matched by country code against the available countries stored in the same preferences. The
 * matched country's speedDialNumbers map, keyed by the index as text, supplies the number.
 * resolveSpeedDialNumber separately turns a one- or two-digit entry into the stored speed-dial
 * number.
 */
package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.melnerio.R
import com.melnerio.managers.ManageCountries
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.managers.ManageSpeedDials
import com.melnerio.model.CountryCodeClass
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.model.OfflineCallingCountrySpeedDialNumber
import com.melnerio.model.SpeedDialClass
import com.melnerio.retrofit.ApiCallsRef
import logging.AppLogger
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import data.PreferencesRepository
import app.viewmodel.tasks.fetchCountryCodeAsync
import app.viewmodel.tasks.getSpeedDialTask
import app.viewmodel.tasks.loadSpeedDials
import app.viewmodel.tasks.OfflineCallingCountryArrayToken
import app.viewmodel.tasks.OfflineCallingCountryToken
import app.viewmodel.tasks.SpeedDialSync

class SpeedDialViewModel(
    @JvmField val application: Application,
    @JvmField val apiCallsRef: ApiCallsRef,
    val repository: PreferencesRepository,
    val manageNumbers: ManageNumbers,
    private val manageLogs: AppLogger,
    private val manageSpeedDials: ManageSpeedDials,
    val manageCountries: ManageCountries,
    private val manageOfflineCalls: ManageOfflineCalls
) : ViewModel() {

    /**
     * Starts as an empty placeholder and is replaced in init by the repository's LiveData, so
     * observers must read it after construction; a reference taken from the placeholder never
     * updates.
     */
    var speedDialsLiveData: LiveData<List<SpeedDialClass>> = MutableLiveData()
    val offlineLiveData: MutableLiveData<Any> = MutableLiveData()

    /** The logger, under the name the tasks use. */
    val logHelper: AppLogger get() = manageLogs

    init {
        // Runs in its own scope rather than viewModelScope, so the sync is not cancelled when the
        // ViewModel is cleared, and the LiveData below is assigned without waiting for the sync to
        // finish.
        CoroutineScope(Dispatchers.IO).launch {
            SpeedDialSync(this@SpeedDialViewModel).run()
        }
        speedDialsLiveData = repository.getSpeedDialsLiveData()
    }

    /**
     * Gives an access number only when the offline_calls resource flag is on and some speed dial's
     * number equals numberDialed exactly. The match's position must be set, because it is
     * unwrapped and converted to the index that getSpeedDialTask looks up on IO.
     */
    suspend fun getAccessNumberForSpeedDial(
        context: AppCompatActivity,
        numberDialed: String,
        speedDials: List<SpeedDialClass>
    ): String? {
        if (!context.resources.getBoolean(R.bool.offline_calls)) {
            return null
        }
        val speedDial = speedDials.firstOrNull { it.number == numberDialed } ?: return null
        val speedDialIndex = speedDial.position!!.toInt()
        val accessNumber = withContext(Dispatchers.IO) {
            getSpeedDialTask(this@SpeedDialViewModel, context, speedDialIndex)
        }
        Log.d("SpeedDialViewModel", "getAccessNumberForSpeedDial: AccessNumber is $accessNumber")
        return accessNumber
    }

    /**
     * The first call saves the detected country, so later calls read it from preferences instead
     * of detecting again. If detection yields null, a country with a null name and null code is
     * saved and returned.
     */
    suspend fun getResidentialCountry(context:Context): OfflineCallingCountry {
            val savedCountry = context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
                .getString("residential_country", "")!!
            if (savedCountry.isNotEmpty()) {
                return Gson().fromJson(savedCountry, OfflineCallingCountryToken().type)
            } else {
                // Nothing saved yet: look the country up and store it
                val detectedCountry =
                    withContext(Dispatchers.IO) {
                        fetchCountryCodeAsync(this@SpeedDialViewModel, context)
                    }
                val countryObj = OfflineCallingCountry(detectedCountry?.countryName, detectedCountry?.isoCode)
                ManageOfflineCalls.saveResidentialCountry(countryObj, context)
                return countryObj
            }
    }

    /** The country that a normalized number belongs to, or null. */
    suspend fun findCountryCode(number: String): CountryCodeClass? = repository.getCountryByNumber(number)

    /**
     * Null when the residential country is not among the available countries; the map's keys are
     * speed-dial indexes as text.
     */
    suspend fun getResidentialCountryCode(context: Context): Map<String, OfflineCallingCountrySpeedDialNumber>? {
        val matchingCountry = findMatchingCountry(context) ?: return null
        return matchingCountry.speedDialNumbers
    }

    suspend fun findMatchingCountry(context: Context): OfflineCallingCountry? {
        val availableCountries = loadAvailableCountries(context)
        val userCountry = getResidentialCountry(context)
        // Matching is on countryCode alone, and an empty available list always gives null.
        return availableCountries.firstOrNull { it.countryCode == userCountry.countryCode }
    }

    suspend fun getNumberForSpeedDial(context: Context, index: Int): String? {
        val speedDialMap = getResidentialCountryCode(context) ?: return null
        // Keys are strings, so index 3 is looked up as "3"; a missing key gives null rather than
        // an exception.
        return if (speedDialMap.containsKey(index.toString())) {
            speedDialMap[index.toString()]!!.number
        } else {
            null
        }
    }


    /**
     * Returns null when the speed-dial list can't be loaded. Otherwise it returns the normalized
     * dialed number, replaced by a stored number only when it is one or two characters long, speed
     * dials exist, and that index lies within the list with a number set. For example, "7" with a
     * ten-entry list whose entry 7 holds a number returns that number, while "7" with a five-entry
     * list returns "7".
     */
    suspend fun resolveSpeedDialNumber(dialedNumber:String?):String?  {
            var number = withContext(Dispatchers.IO) {
                loadSpeedDials(this@SpeedDialViewModel)
            }
            var returnString:String? = null
            if (number != null) {
                returnString = dialedNumber?.let { ManageNumbers.normalizeNumber(it) }
                if (returnString?.isNotEmpty() == true && returnString.length <= 2) {
                    if (manageSpeedDials.hasSpeedDials(application)) {
                        val speedDialIndex = returnString.toInt()
                        // only use an index that exists in the list and has a number set
                        if (number.size > speedDialIndex && number.get(speedDialIndex).number != "") {
                            val numbers = number.get(speedDialIndex).number
                            returnString = numbers
                        }
                    }
                }
            }
        return returnString
    }

    companion object {
        /**
         * Reads the JSON array saved under "available_countries"; missing or empty text yields an
         * empty array, so callers can search it without null checks.
         */
        fun loadAvailableCountries(context: Context): Array<OfflineCallingCountry> {
            val prefs = context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
            val savedCountries = prefs.getString("available_countries", "")

            return if (!savedCountries.isNullOrEmpty()) {
                val type = OfflineCallingCountryArrayToken().type
                Gson().fromJson(savedCountries, type)
            } else {
                emptyArray() // Avoid returning null
            }
        }
    }

}
