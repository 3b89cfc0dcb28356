package app.viewmodel.tasks

import android.app.Application
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import util.MessageFormatter

suspend fun speedDialLabelLoader(viewModel: SpeedDialViewModel, phoneNumber: String): String {
    val template = viewModel.application.getString(2131820650)
    val countryCode = viewModel.repository.getCountryByNumber(phoneNumber)
    // A country must match the number; if the lookup returns null, this throws.
    return MessageFormatter.format(template, countryCode!!.countryName)
}
