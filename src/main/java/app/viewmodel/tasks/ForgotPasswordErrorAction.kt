package app.viewmodel.tasks

import com.melnerio.R
import com.melnerio.ui.ForgotPassword
import com.melnerio.ui.viewmodels.ForgotPasswordViewModel

/** ClickDispatcher kind 9 without a connection: a failed request with the no-internet text. */
class ForgotPasswordErrorAction(
    private val viewModel: ForgotPasswordViewModel,
    private val activity: ForgotPassword,
) {
    /** Assigning value needs the main thread. */
    suspend fun run() {
        viewModel.postFailure(activity.getString(R.string.no_internet))
    }
}
