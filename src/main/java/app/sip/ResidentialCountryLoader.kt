/*
 * Suspends while the speed dial view model looks up the residential country, then stores the
 * result on the confirmation screen. When the result is not null, its accessNumber is copied over
 * as well; a null result leaves the earlier accessNumber in place.
 */
package app.sip

import android.util.Log
import com.melnerio.ui.OfflineCallingConfirmation

class ResidentialCountryLoader(
    val confirmation: OfflineCallingConfirmation,
) {
    suspend fun load() {
        val viewModel = confirmation.speedDialViewModel
        confirmation.residentialCountry = viewModel.getResidentialCountry(confirmation)
        Log.d(
            "OfflineCallingConfirmat",
            "onCreate: mResidentialCountry is " + confirmation.residentialCountry
        )
        confirmation.residentialCountry?.let {
            confirmation.accessNumber = it.accessNumber
        }
    }
}
