package app.viewmodel.tasks

import android.content.Context
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import com.melnerio.model.CountryCodeClass
import java.util.Locale

suspend fun fetchCountryCode(viewModel: SpeedDialViewModel, context: Context): CountryCodeClass? {
    // The code is uppercased, whatever the device locale, before the repository lookup.
    val countryCode = viewModel.manageCountries.getCountryCode(context).uppercase(Locale.ROOT)
    return viewModel.repository.getCountryByCode(countryCode)
}
