/*
 * Routes the result of a one-time-password request to one of three actions, each launched on the
 * view model's scope and not awaited. Status "successful" goes to OneTimePasswordSuccessAction.
 * Any other status is logged as a failure against ApiCallsRef first. It then goes to
 * OneTimePasswordFailureAction when the result has a message, or to PostPasswordError when it has
 * none.
 */
package app.viewmodel.tasks

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.melnerio.model.ResultGenerateOneTimePassword
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.ui.viewmodels.SendOneTimePasswordViewModel
import kotlinx.coroutines.launch

class OneTimePasswordResultHandler(
    private val viewModel: SendOneTimePasswordViewModel,
    private val context: Context,
) {
    suspend fun run(resultGenerateOneTimePassword: ResultGenerateOneTimePassword) {
        // The match is exact and case-sensitive, so "Successful" or a null status falls through to
        // the failure branches.
        if (resultGenerateOneTimePassword.status == "successful") {
            viewModel.viewModelScope.launch {
                OneTimePasswordSuccessAction(viewModel, resultGenerateOneTimePassword, null).invoke(this, null)
            }
        } else {
            // A present message is embedded in the log text and selects the failure action. A
            // missing one posts only the generic sending error.
            if (resultGenerateOneTimePassword.message != null) {
                viewModel.logHelper.logFailure(
                    context,
                    ApiCallsRef::class.java,
                    /* code = */ "Result from generate one time password not null: ${
                        resultGenerateOneTimePassword
                            .message
                    }"
                )
                viewModel.viewModelScope.launch {
                    OneTimePasswordFailureAction(viewModel, resultGenerateOneTimePassword, null).invoke(this, null)
                }
            } else {
                viewModel.logHelper.logFailure(
                    context,
                    ApiCallsRef::class.java,
                    /* code = */ "Result from generate one time password is null."
                )
                viewModel.viewModelScope.launch {
                    PostPasswordError(viewModel, context).run()
                }
            }
        }
    }
}
