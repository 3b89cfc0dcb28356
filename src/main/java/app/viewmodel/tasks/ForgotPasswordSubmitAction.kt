package app.viewmodel.tasks

import com.melnerio.ui.ForgotPassword
import com.melnerio.ui.viewmodels.ForgotPasswordViewModel

/** ClickDispatcher kind 9 with a valid address: sends the reset request. */
class ForgotPasswordSubmitAction(
    private val viewModel: ForgotPasswordViewModel,
    private val email: String,
    private val activity: ForgotPassword,
) {
    suspend fun run() {
        viewModel.getPasswordRest(email)
    }
}
