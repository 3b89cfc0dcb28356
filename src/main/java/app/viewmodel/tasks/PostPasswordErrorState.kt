/*
 * Sets the same failure pair as PostPasswordError, false with the localized sending-error string.
 * RequestOneTimePassword uses it when the result flow throws.
 */
package app.viewmodel.tasks

import android.content.Context
import com.melnerio.R
import com.melnerio.ui.viewmodels.SendOneTimePasswordViewModel

class PostPasswordErrorState(
    private val viewModel: SendOneTimePasswordViewModel,
    private val context: Context,
) {
    suspend fun run() {
        viewModel.sendResult.value =
            Pair(
                false,
                context.getString(R.string.error_otp_sending),
            )
    }
}
