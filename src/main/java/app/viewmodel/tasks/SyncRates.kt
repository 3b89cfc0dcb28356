package app.viewmodel.tasks

import android.content.Context
import com.melnerio.model.RatesClass
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

suspend fun syncRates(viewModel: SpeedDialViewModel, speedDials: Array<SpeedDialClass>, context: Context) {
    val manageSpeedDials = viewModel.repository
    // Joined, so the old rates are gone before the new ones are inserted.
    CoroutineScope(Dispatchers.IO).launch { manageSpeedDials.clearRates() }.join()
    val java8 = ArrayList<RatesClass>()
    for (speed in speedDials) {
        viewModel.repository.insertSpeedDial(speed, true)
        val countryCode = speed.countryCode
        // Speed dials with a null or empty country code are still stored but get no rate.
        if (!(countryCode == null || countryCode == "")) {
            java8.add(RatesClass(countryCode, speed.accessNumber, speed.callRate))
        }
    }

    val array = java8.toTypedArray<RatesClass>()
    var i = 0
    while (i < array.size) {
        val ratesClass = array[i]
        i++
        ratesClass.timestamp = System.currentTimeMillis()
        manageSpeedDials.insertRate(ratesClass)
    }
}
