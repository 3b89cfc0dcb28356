package actions

import com.melnerio.ui.ForgotPassword
import com.melnerio.ui.viewmodels.ForgotPasswordViewModel

/** ClickDispatcher kind 9 with a malformed address: code "1" shows the inline email error. */
class ForgotPasswordInvalidEmailAction(
    private val viewModel: ForgotPasswordViewModel,
    private val activity: ForgotPassword,
) {
    /** Assigning value needs the main thread. */
    suspend fun run() {
        viewModel.postFailure("1")
    }
}
