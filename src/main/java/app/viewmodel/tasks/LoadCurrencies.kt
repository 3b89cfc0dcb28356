package app.viewmodel.tasks

import com.melnerio.model.CurrencyClass
import com.melnerio.ui.viewmodels.CreateAccountViewModel

/** Hands the kept currencies to the sign-up form; nothing is posted when none are kept. */
class LoadCurrencies(
    private val viewModel: CreateAccountViewModel,
    private val currencies: Array<CurrencyClass>?,
) {
    suspend fun execute() {
        if (currencies != null) viewModel.currencies.value = currencies.toList()
    }
}
