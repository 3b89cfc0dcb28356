/*
 * Looks up the country for a number on the IO dispatcher. It normalizes the number through the
 * view model's number manager and returns whatever findCountryCode gives for it, which may be
 * null.
 */
package app.sip

import com.melnerio.model.CountryCodeClass
import com.melnerio.ui.SetSpeedDial
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SpeedDialNumberFormatter(
    private val dial: SetSpeedDial,
    private val number: String
) {
    suspend fun format(): CountryCodeClass? =
        withContext(Dispatchers.IO) {
            val viewModel = dial.viewModelDelegate.value
            val normalized = viewModel.manageNumbers.normalizeNumber(number)
            // Resolves the country that the normalized number belongs to
            withContext(Dispatchers.IO) {
                viewModel.findCountryCode(normalized)
            }
        }
}
