/*
 * Runs fetchCountryCode on the IO dispatcher so the lookup keeps off the caller's thread,
 * returning its possibly null result.
 */
package app.viewmodel.tasks

import android.content.Context
import com.melnerio.model.CountryCodeClass
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchCountryCodeAsync(viewModel: SpeedDialViewModel, context: Context): CountryCodeClass? {
    return withContext(Dispatchers.IO) { fetchCountryCode(viewModel, context) }
}
