/*
 * Stores the dial-pad sound flag under the "dial_pad_sound" key of the "settings" preferences on
 * an IO coroutine. Separately, it runs SettingsSetFlagAction on the view model's scope. Neither
 * launch is awaited, so the action may run before the write completes.
 */
package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.melnerio.ui.viewmodels.SettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import prefs.PreferencesUtil

class SaveDialPadSound(
    private val context: Context,
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean,
) {
    suspend fun run() {
        CoroutineScope(Dispatchers.IO).launch {
            PreferencesUtil.saveValue(
                context,
                "settings",
                enabled,
                "dial_pad_sound",
            )
        }

        viewModel.viewModelScope.launch {
            SettingsSetFlagAction(
                viewModel,
                enabled,
                null,
            ).invoke(this, null)
        }
    }
}
