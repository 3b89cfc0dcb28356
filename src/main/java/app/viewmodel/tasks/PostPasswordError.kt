/*
 * Reports a failed one-time-password send by setting the send result to false paired with the
 * localized sending-error string.
 */
package app.viewmodel.tasks

import android.content.Context
import com.melnerio.R
import com.melnerio.ui.viewmodels.SendOneTimePasswordViewModel

class PostPasswordError(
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
