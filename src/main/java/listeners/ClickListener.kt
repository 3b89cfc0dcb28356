/*
 * One listener class serves all of CreateAccount's buttons, chosen by kind. On each click, target
 * is cast to CreateAccount. Any kind other than 0 submits the form. A submit stops at the first
 * failed stage, in this order: field errors, missing currency, unchecked terms, no connection.
 * Only when all pass does it record the newsletter choice, log and send the request.
 */
package listeners

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.billing.ConnectivityChecker
import com.melnerio.R
import com.melnerio.ui.CreateAccount
import com.melnerio.ui.CurrenciesList

/** CreateAccount's clicks: kind 0 opens the currency list, 1 submits the form. */
class ClickListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        // A target that is not a CreateAccount throws ClassCastException here, on the first click.
        val activity = target as CreateAccount
        when (kind) {
            0 -> {
                // The list preselects the current choice and answers through CallbackRouter 3.
                val intent = Intent(activity, CurrenciesList::class.java)
                intent.putExtra("currency", activity.currency)
                // The chosen currency comes back through this launcher's result, not through the
                // return value.
                activity.permissionLauncher.launch(intent)
            }
            else -> {
                // A second press while a request is pending is ignored.
                if (activity.requestInProgress) return
                val viewModel = activity.viewModel
                // The names and email are trimmed, so surrounding spaces neither fail validation
                // nor get sent.
                activity.firstName = activity.firstNameTV.text.toString().trim()
                activity.lastName = activity.lastNameTV.text.toString().trim()
                activity.email = activity.emailTV.text.toString().trim()
                // The password is taken as typed, so leading or trailing spaces count as part of
                // it.
                if (!activity.isSocialSignUp) activity.password = activity.passTV.text.toString()
                val firstNameError = viewModel.firstNameError(activity.firstName!!)
                val lastNameError = viewModel.lastNameError(activity.lastName!!)
                val emailError = viewModel.emailError(activity.email)
                // A social sign-up has no password of its own.
                val passwordError = if (activity.isSocialSignUp) "" else viewModel.passwordError(activity.password)
                // Every field's error is shown or cleared before the check below, so the user sees
                // all faulty fields at once.
                activity.showFieldErrors(firstNameError, lastNameError, emailError, passwordError)
                // An empty string means valid. For example, if only emailError is non-empty, the
                // submit stops here with just that field marked.
                if (firstNameError.isNotEmpty() || lastNameError.isNotEmpty() || emailError.isNotEmpty() || passwordError.isNotEmpty()) return
                if (activity.currency == null) {
                    activity.binding!!.caCurrencyLayout.error = activity.getString(R.string.required_currency)
                    return
                }
                // Clears a required-currency message left from an earlier press.
                activity.binding!!.caCurrencyLayout.error = null
                if (!activity.privacyCB.isChecked) {
                    Toast.makeText(activity, R.string.accept_terms_required, Toast.LENGTH_LONG).show()
                    return
                }
                // The network is checked only after the local checks pass, so an offline user
                // still sees field mistakes first.
                if (!ConnectivityChecker.isConnected(activity)) {
                    activity.manageUI.customDialog(
                        activity, activity.getString(R.string.ka_title), activity.getString(R.string.ka_connection_error_msg)
                    )
                    return
                }
                // The newsletter box is read only at submit time, so its later changes are
                // ignored.
                activity.newsletterOptIn = activity.newsletterCheckBox.isChecked
                activity.writeLog.log(activity, CreateAccount::class.java, "Create account button pressed.")
                activity.createAccountRequest()
            }
        }
    }
}
