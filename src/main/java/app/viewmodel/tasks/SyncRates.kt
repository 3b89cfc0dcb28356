/*
 * Replaces the stored rates with ones taken from the given speed dials. It clears the rates first,
 * then stores each speed dial, then inserts one rate per speed dial that has a non-empty country
 * code.
 */
package app.viewmodel.tasks

import android.content.Context
import com.melnerio.model.RatesClass
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun syncRates(viewModel: SpeedDialViewModel, speedDials: Array<SpeedDialClass>, context: Context) {
    val repository = viewModel.repository
    // Joined, so the old rates are gone before the new ones are inserted.
    CoroutineScope(Dispatchers.IO).launch { repository.clearRates() }.join()
    val rates = ArrayList<RatesClass>()
    for (speedDial in speedDials) {
        viewModel.repository.insertSpeedDial(speedDial, true)
        val countryCode = speedDial.countryCode
        // A speed dial without a country code is still stored but gets no rate; for example, three
        // dials where one has a null code give two rates.
        if (!(countryCode == null || countryCode == "")) {
            rates.add(RatesClass(countryCode, speedDial.accessNumber, speedDial.callRate))
        }
    }

    val array = rates.toTypedArray<RatesClass>()
    var i = 0
    // Each rate is stamped just before its own insert, so timestamps within one sync can differ
    // slightly.
    while (i < array.size) {
        val rate = array[i]
        i++
        rate.timestamp = System.currentTimeMillis()
        repository.insertRate(rate)
    }
}
