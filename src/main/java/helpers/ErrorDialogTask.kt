package helpers

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import app.billing.SessionHelper
import com.melnerio.R

/**
 * Shows the server's message once the one-time password is sent. ApiCalls inflates utils.errorView for
 * the screen, then posts this task to the main looper.
 */
class ErrorDialogTask(
    private val utils: SessionHelper,
    private val activity: Activity,
    private val context: Context,
    private val message: String?,
) : Runnable {
    override fun run() {
        utils.showErrorDialog(activity, utils.errorView as ViewGroup, true, R.drawable.error_general, "", message,
            context.getString(R.string.ok), "cancel")
    }
}
