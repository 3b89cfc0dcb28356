/*
 * Fills the offline-calling country list. It loads the available countries into
 * activity.countries, looks up the residential country and binds a CountryVoiceAdapter built from
 * the list and that country's code. When the residential country has no code, the adapter is null
 * and the list is set up without one.
 */
package app.sip

import android.util.Log
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.calls.CountryVoiceAdapter
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.ui.OfflineCallingCountries
import com.melnerio.ui.viewmodels.SpeedDialViewModel

suspend fun loadOfflineCountries(activity: OfflineCallingCountries) {
    val viewModel = activity.viewModel.value
    activity.countries = SpeedDialViewModel.loadAvailableCountries(activity)
    val residential = activity.viewModel.value.getResidentialCountry(activity)
    Log.d(
        "OfflineCallingCountries",
        "onCreate: Residential country is $residential and countryList size is ${activity.countries!!.size} "
    )
    val adapter: CountryVoiceAdapter? = residential.countryCode?.let { code ->
        @Suppress("UNCHECKED_CAST") CountryVoiceAdapter(activity.countries as Array<OfflineCallingCountry?>, code, activity, activity)
    }
    activity.countriesLV.setAdapter(adapter)
    // Fixed size and a vertical linear layout are set after the adapter, whether or not the
    // adapter is null.
    activity.countriesLV.setHasFixedSize(true)
    activity.countriesLV.setLayoutManager(LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false))
}
