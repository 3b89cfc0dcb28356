package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.LiveDataScope
import com.melnerio.ui.viewmodels.SettingsViewModel
import java.util.Locale

class ReadLocaleSetting(
    private val viewModel: SettingsViewModel,
    private val context: Context,
) {
    suspend fun run(scope: LiveDataScope<Any?>) {
        val repository = viewModel.repository
        // The country code is upper-cased, whatever the default locale, before lookup; the loaded
        // country is emitted.
        scope.emit(
            repository.getCountryByCode(
                repository.getCountryCode(
                    context,
                ).uppercase(Locale.ROOT),
            )
        )
    }
}
