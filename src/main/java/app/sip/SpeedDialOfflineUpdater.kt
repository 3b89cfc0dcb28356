/*
 * Fills the offline calling part of the speed dial details screen for the screen's phone number.
 * It first asks the view model for an access number that can be selected automatically. It then
 * loads the offline country on the IO dispatcher, along with the label text and a fetched number,
 * and writes each result to its view once back on the caller's thread. The flag comes from the
 * offline country, or a default flag when there is none. The offline number and its description
 * are visible only while offline calling is enabled.
 */
package app.sip

import android.view.View
import com.melnerio.R
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.SpeedDialMore
import app.viewmodel.tasks.speedDialLabelLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale

class SpeedDialOfflineUpdater(
    private val screen: SpeedDialMore,
    private val numbers: List<SpeedDialClass>
) {

    suspend fun run() {
        // phoneNumber must be set before run is called, because the !! here and below throws a
        // NullPointerException when it is null.
        val autoSelectable = screen.viewModel.getAccessNumberForSpeedDial(screen, screen.phoneNumber!!, numbers)

        val offlineCountry = withContext(Dispatchers.IO) {
            loadSpeedDial(screen)
        }

        if (offlineCountry != null) {
            // Flag drawables are named "x_" followed by the lower-case country code
            val flagResId = screen.resources.getIdentifier(
                "x_" + offlineCountry.countryCode?.lowercase(Locale.getDefault()),
                "drawable",
                screen.packageName
            )
            screen.offlineCallFlag.setImageResource(flagResId)
        } else {
            screen.offlineCallFlag.setImageResource(R.drawable.default_flag)
        }

        screen.numberTypeTV.text = screen.resources.getString(R.string.speed_dial_item_details_number_type, screen.digits)
        screen.offlineNumberTypeTV.setText(R.string.speed_dial_item_details_offline_number_type)

        val speedDialViewModel = screen.viewModel
        val phoneNumber = screen.phoneNumber!!
        val asteriskString = withContext(Dispatchers.IO) {
            speedDialLabelLoader(speedDialViewModel, phoneNumber)
        }
        screen.countryDescriptionTV.text = asteriskString

        val fetchedNumber = withContext(Dispatchers.IO) {
            fetchSpeedDial(screen)
        }
        screen.manageNumbers
        screen.accessNrDesc.text = screen.getString(
            R.string.speed_dial_item_details_number_asterisk,
            ManageNumbers.formatNumber(fetchedNumber)
        )

        // With an auto-selectable number, both the access description and the offline item
        // description show that number. Otherwise the access description uses the residential
        // country's access number, and the offline description asks the user to assign a number.
        if (autoSelectable != null) {
            screen.manageNumbers
            screen.accessNrDesc.text = screen.getString(
                R.string.speed_dial_item_details_number_asterisk,
                ManageNumbers.formatNumber(autoSelectable)
            )
            screen.manageNumbers
            screen.sdm_offline_item_descriptionTV.text = screen.getString(
                R.string.speed_dial_item_details_offline_item_description_actual_number,
                ManageNumbers.formatNumber(autoSelectable)
            )
        } else {
            val residentialCountry = screen.viewModel.getResidentialCountry(screen)
            screen.manageNumbers
            screen.accessNrDesc.text = screen.getString(
                R.string.speed_dial_item_details_number_asterisk,
                ManageNumbers.formatNumber(residentialCountry.accessNumber)
            )
            screen.sdm_offline_item_descriptionTV.setText(R.string.speed_dial_item_details_offline_item_description_assign_number)
        }

        // Fails early if the offline calls manager was not initialized
        screen.offlineCallsManager
        // INVISIBLE rather than GONE keeps the hidden views' space in the layout, so the
        // surrounding views do not move when offline calling is toggled.
        if (!ManageOfflineCalls.isOfflineCallingEnabled(screen)) {
            screen.sdm_offline_nr.visibility = View.INVISIBLE
            screen.sdm_offline_item_descriptionTV.visibility = View.INVISIBLE
        } else {
            screen.sdm_offline_nr.visibility = View.VISIBLE
            screen.sdm_offline_item_descriptionTV.visibility = View.VISIBLE
        }
    }
}
