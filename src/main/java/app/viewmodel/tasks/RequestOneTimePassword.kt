/*
 * Requests a one-time password for the full phone number and the stored email, then collects the
 * returned flow. Each emitted result is handed to OneTimePasswordResultHandler. Nothing happens
 * when the device is offline or the repository returns no flow.
 */
package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.melnerio.ui.viewmodels.SendOneTimePasswordViewModel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class RequestOneTimePassword(
    private val viewModel: SendOneTimePasswordViewModel,
    private val context: Context,
    private val fullPhoneNumber: String,
) {
    suspend fun run() {
        if (!viewModel.utils.isOnline(context)) return

        val email = viewModel.utils.getEmail(context)
        val resultFlow =
            viewModel.repository.generateOneTimePassword(
                context,
                email,
                fullPhoneNumber,
            )

        if (resultFlow != null) {
            resultFlow
                .onEach { OneTimePasswordResultHandler(viewModel, context).run(it!!) }
                .catch {
                    viewModel.viewModelScope.launch {
                        PostPasswordErrorState(viewModel, context).run()
                    }
                }
                .collect()
        }
    }
}
