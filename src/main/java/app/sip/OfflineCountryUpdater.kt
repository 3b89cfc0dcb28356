package app.sip

import com.melnerio.ui.OfflineCalling
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows the residential country, then continues the offline calling setup in the background. */
class OfflineCountryUpdater(val calling: OfflineCalling) {
    suspend operator fun invoke() {
        OfflineCalling.showCountry(calling, calling.speedDialViewModel.value.getResidentialCountry(calling))
        // The country is shown on the caller's context first. The continuation then runs on the IO
        // dispatcher, off the main thread.
        withContext(Dispatchers.IO) {
            OfflineCallingContinuation(calling, null).invoke(this, null)
        }
    }
}
