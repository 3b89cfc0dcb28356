package com.melnerio.managers

import android.content.Context
import android.content.SharedPreferences
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import com.google.gson.Gson
import com.melnerio.model.OfflineCallingCountry
import dagger.hilt.android.qualifiers.ApplicationContext
import database.DatabaseRepository
import java.util.Locale
import javax.inject.Inject
import logging.AppLogger

/** The countries of the user: where the device is, the chosen default country, the residential country. */
class ManageCountries @Inject constructor(@ApplicationContext private val context: Context) {

    /** The database and the log that ApiCalls.getAllCountryCodes stores the server's countries with. */
    @Inject
    lateinit var databaseHelper: DatabaseRepository

    @Inject
    lateinit var logger: AppLogger

    /**
     * The two-letter code, in lower case, of the country the device is in: the SIM's, else the
     * network's, else the locale's, else "us".
     */
    fun getCurrentLocation(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val iso = listOf(tm?.simCountryIso, tm?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { it != null && it.length == 2 } ?: "us"
        return iso.lowercase(Locale.ROOT)
    }

    /** The default country chosen in the settings ("settings"/"default_country"), else the current location. */
    fun getCountryCode(context: Context): String {
        val chosen = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("default_country", null)
        return if (chosen.isNullOrEmpty()) getCurrentLocation(context) else chosen.lowercase(Locale.ROOT)
    }

    /**
     * The residential country for offline calling, as saved with its access number
     * ("offline_calling"/"residential_country"), again each time another one is saved.
     */
    fun getCheapestResidentialCountryObserved(): LiveData<OfflineCallingCountry?> {
        val prefs = context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
        return object : LiveData<OfflineCallingCountry?>() {
            private val listener = SharedPreferences.OnSharedPreferenceChangeListener { p, key ->
                if (key == "residential_country") value = read(p)
            }

            override fun onActive() {
                value = read(prefs)
                prefs.registerOnSharedPreferenceChangeListener(listener)
            }

            override fun onInactive() {
                prefs.unregisterOnSharedPreferenceChangeListener(listener)
            }
        }
    }

    private fun read(prefs: SharedPreferences): OfflineCallingCountry? =
        Gson().fromJson(prefs.getString("residential_country", null), OfflineCallingCountry::class.java)
}
