/*
 * Routes the Throwable from a failed API request to caller-specific handling chosen by kind. Each
 * branch casts target to one screen, view model or worker type. It also casts argument to a
 * Context, except kind 0, which expects the method name as a String. A mismatched target or
 * argument throws ClassCastException. Depending on the branch, the handler shows a connection
 * dialog or launches the view model's failure callback. Some branches also report the error
 * through apiCalls.reportError, and nearly all write an AppLogger entry. Kind 0 skips all of this
 * when a login is flagged in progress.
 */
package app.login

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import app.analytics.GtmUtils
import logging.AppLogger
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.ui.CreateAccount
import com.melnerio.ui.viewmodels.AddNewPinlessViewModel
import com.melnerio.ui.viewmodels.CreateAccountViewModel
import com.melnerio.ui.viewmodels.CurrenciesListViewModel
import com.melnerio.ui.viewmodels.ForgotPasswordViewModel
import com.melnerio.ui.viewmodels.LoginViewModel
import com.melnerio.ui.viewmodels.SendOneTimePasswordViewModel
import com.melnerio.workers.CountryPrefixWorker
import kotlinx.coroutines.launch

/**
 * Error handlers for failed API requests. [kind] selects the handler, [target] is the screen,
 * view model or worker that made the request and [argument] the method name or context.
 */
class OnErrorHandler(
    @JvmField val target: Any?,
    @JvmField val argument: Any?,
    @JvmField val kind: Int
) {
    /**
     * Being an operator, an instance can be called like a function, for example handler(error).
     */
    operator fun invoke(error: Throwable) {
        when (kind) {
            0 -> {
                val screen = target as SocialLoginActivity
                screen.authenticating = false
                // When the shared loginInProgress flag is set, the flag is cleared and nothing
                // else happens: no dialog, report or log. Only a failure arriving with the flag
                // clear is shown to the user.
                if (SocialLoginActivity.loginInProgress) {
                    SocialLoginActivity.loginInProgress = false
                } else {
                    // The callback is read into a local, and it is cancelled only while it is
                    // still showing and the screen is not finishing.
                    val callback = SocialLoginActivity.sharedCallback
                    if (callback != null && callback.isShowing && !screen.isFinishing) {
                        SocialLoginActivity.sharedCallback!!.cancel()
                    }
                    screen.uiManager.customDialog(
                        screen,
                        screen.getString(R.string.ka_title), screen.getString(R.string.ka_connection_error_msg),
                        null, false, false, false, null, true
                    )
                    val apiCalls = screen.apiCalls
                    // toString turns a null message into "null", so the report and log still run.
                    val errorMessage = error.message.toString()
                    val activity = screen.activity
                    // Here argument must be a String method name, unlike every other kind, where
                    // it is a Context.
                    val methodName = argument as String
                    apiCalls.reportError(activity, methodName, errorMessage)
                    Log.d("LOGIN", "LOGIN ERROR $error FOR METHOD $methodName")
                    screen.tracker
                    val exceptionName = error.toString()
                    AppLogger.log(
                        screen,
                        SocialLoginActivity::class.java, "OnError called for $methodName with error $exceptionName"
                    )
                }
            }
            1 -> {
                val viewModel = target as AddNewPinlessViewModel
                // The failure callback is launched in viewModelScope, and it is cancelled if the
                // view model is cleared. The analytics event and log below run without waiting for
                // it.
                viewModel.viewModelScope.launch {
                    viewModel.onSaveNumberFailed(error)
                }
                viewModel.analytics
                val context = argument as Context
                GtmUtils.logEvent(context, "oc_cannot_save_number_unknown_response")
                val msg = "OnError called for method addPinlessNumber with error ${error.message}"
                viewModel.logger
                AppLogger.log(context, ApiCallsRef::class.java, msg)
            }
            2 -> {
                val viewModel = target as CreateAccountViewModel
                viewModel.viewModelScope.launch {
                    viewModel.onCreateAccountFailed()
                }
                val errorMessage = error.message.toString()
                val context = argument as Context
                // The method name reported for this kind is always "createAccount", whatever
                // request actually failed.
                viewModel.apiCalls.reportError(context, "createAccount", errorMessage)
                val msg = "createAccount error: ${error.message}"
                viewModel.logger
                AppLogger.log(context, CreateAccount::class.java, msg)
            }
            3 -> {
                // Kind 3 only logs: there is no dialog, report or failure callback. The cast still
                // requires target to be a CurrenciesListViewModel.
                val viewModel = target as CurrenciesListViewModel
                viewModel.logger
                val msg = "Error getting currencies:) $error"
                AppLogger.log(argument as Context, CurrenciesListViewModel::class.java, msg)
            }
            4 -> {
                val viewModel = target as ForgotPasswordViewModel
                viewModel.logger
                val msg = "OnError called for method resetPassword," +
                        "with error ${error.message}"
                val context = argument as Context
                AppLogger.log(context, ForgotPasswordViewModel::class.java, msg)
                // Here the log entry is written before the failure callback is launched. Kinds 1,
                // 2 and 6 launch first.
                viewModel.viewModelScope.launch {
                    viewModel.onResetPasswordFailed(context)
                }
            }
            5 -> {
                val viewModel = target as LoginViewModel
                val uiManager = viewModel.uiManager
                val context = argument as Context
                // The Context must also be an Activity, or the cast throws. The dialog title is
                // ka_err_title, while kind 0 uses ka_title.
                uiManager.customDialog(
                    context as Activity, context.getString(R.string.ka_err_title),
                    context.getString(R.string.ka_connection_error_msg),
                    null, false, false, false, null, true
                )
                val errorMessage = error.message.toString()
                // Reported under the fixed name "authenticate", and logged under the
                // SocialLoginActivity class.
                viewModel.apiCalls.reportError(context, "authenticate", errorMessage)
                val msg = "OnError called for authenticate with error $error"
                viewModel.logger
                AppLogger.log(context, SocialLoginActivity::class.java, msg)
            }
            6 -> {
                val viewModel = target as SendOneTimePasswordViewModel
                val context = argument as Context
                // The callback receives the same Context that is used for logging.
                viewModel.viewModelScope.launch {
                    viewModel.onSendPasswordFailed(context)
                }
                val msg = "OnError called for method sendOneTimePassword," +
                        "with error ${error.message}"
                viewModel.logger
                AppLogger.log(context, SendOneTimePasswordViewModel::class.java, msg)
            }
            else -> {
                // Every kind outside 0 to 6, including negative values, lands here and must carry
                // a CountryPrefixWorker target.
                val worker = target as CountryPrefixWorker
                worker.logger
                val msg = "OnError called for method getAllCountryCodes," +
                        "with error ${error.message}"
                // Logged under the ApiCallsRef class, with argument cast inline to Context.
                AppLogger.log(argument as Context, ApiCallsRef::class.java, msg)
            }
        }
    }
}
