/*
 * Checks how ManageCountries picks a country code under an en-US locale. The SIM country beats the
 * network country and the locale, and a default_country in settings beats the location. Each code
 * comes back in lower case. Also checks that the residential-country LiveData emits again whenever
 * the residential_country preference in offline_calling is rewritten.
 */
package com.melnerio.managers

import android.content.Context
import android.telephony.TelephonyManager
import com.google.gson.Gson
import com.melnerio.model.OfflineCallingCountry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS")
class ManageCountriesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val countries = ManageCountries(context)

    @Test
    fun theSimCountryWinsOverTheNetworkAndTheLocale() {
        val telephony = shadowOf(context.getSystemService(TelephonyManager::class.java))
        telephony.setNetworkCountryIso("fr")
        // With both set, the upper-case SIM value wins and comes back in lower case.
        telephony.setSimCountryIso("DE")
        assertEquals("de", countries.getCurrentLocation(context))
    }

    @Test
    fun withoutSimOrNetworkTheLocaleGivesTheCountry() {
        // With no SIM or network country set, the en-rUS qualifier yields us.
        assertEquals("us", countries.getCurrentLocation(context))
    }

    @Test
    fun theChosenDefaultCountryWinsOverTheLocation() {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("default_country", "GB").apply()
        // The preference is stored as GB and returned as gb.
        assertEquals("gb", countries.getCountryCode(context))
    }

    @Test
    fun theObservedResidentialCountryFollowsEachSave() {
        // Saved before observing, so the first emitted value is this current one.
        saveResidentialCountry(OfflineCallingCountry("Germany", "DE", "+49301234567"))
        val seen = ArrayList<String?>()
        // observeForever needs no lifecycle owner; it delivers the current value at once and then
        // each change.
        countries.getCheapestResidentialCountryObserved().observeForever { seen.add(it?.countryCode) }
        saveResidentialCountry(OfflineCallingCountry("France", "FR", "+33112345678"))
        // There is one entry per saved country, in order.
        assertEquals(listOf("DE", "FR"), seen)
    }

    /** As ManageOfflineCalls.saveResidentialCountry keeps it. */
    private fun saveResidentialCountry(country: OfflineCallingCountry) {
        context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE).edit()
            .putString("residential_country", Gson().toJson(country)).apply()
    }
}
