package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.melnerio.ui.viewmodels.SettingsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SaveDialPadSound(
    private val context: Context,
    private val viewModel: SettingsViewModel,
    private val enabled: Boolean,
) {
    suspend fun run() {
        // The write and the UI update run independently; the UI does not wait for the setting to
        // be saved.
        CoroutineScope(Dispatchers.IO).launch {
            SaveBooleanSettingTask(
                context,
                "settings",
                enabled,
                "dial_pad_sound",
            ).run()
        }

        // Launched in viewModelScope so the post runs on the main thread.
        viewModel.viewModelScope.launch {
            PostDialPadSound(
                viewModel,
                enabled,
            ).run()
        }
    }
}
