package app.sip

import com.melnerio.ui.OfflineCalling

/** Loads the residential country and shows it on the offline calling screen. */
class OfflineCountryLoader(val calling: OfflineCalling) {
    suspend operator fun invoke() {
        // The country is stored on the screen before it is shown, so later reads get the same
        // value.
        calling.residentialCountry = calling.speedDialViewModel.value.getResidentialCountry(calling)
        OfflineCalling.showCountry(calling, calling.residentialCountry)
    }
}
