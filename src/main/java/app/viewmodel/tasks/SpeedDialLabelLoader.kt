package app.viewmodel.tasks

import android.app.Application
import com.melnerio.R
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import util.MessageFormatter

suspend fun speedDialLabelLoader(viewModel: SpeedDialViewModel, phoneNumber: String): String {
    val template = viewModel.application.getString(R.string.speed_dial_country_label)
    // Countries are matched by their digits-only prefix, so the number is looked up in its
    // normalized form ("+44 20..." as "4420...").
    val country = viewModel.repository.getCountryByNumber(viewModel.manageNumbers.normalizeNumber(phoneNumber))
    // A country must match the number; if the lookup returns null, this throws.
    return MessageFormatter.format(template, country!!.countryName)
}
