/*
 * One observer class serves all of CreateAccount's LiveData, with the branch picked by kind and
 * value cast to that kind's type. A wrong type throws ClassCastException. Any kind above 5 goes to
 * the error branch. Kind 4 and the error branch both clear requestInProgress and hide the spinner,
 * which lets ClickListener accept the next submit.
 */
package listeners

import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.textfield.TextInputLayout
import com.melnerio.R
import com.melnerio.model.AuthenticationInfo
import com.melnerio.model.CurrencyClass
import com.melnerio.ui.CreateAccount
import com.melnerio.ui.MainActivity
import com.melnerio.ui.Welcome
import com.melnerio.ui.viewmodels.LoginViewModel

/**
 * CreateAccount's observers: 0-2 the name and email errors, 3 the password rules, 4 the sign-up
 * answer, 5 the currencies, 6 an error message.
 */
class ObserverCallback(@JvmField val target: Any, @JvmField val kind: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        val activity = target as CreateAccount
        when (kind) {
            // A null or empty error clears the field's message; any other text shows it.
            0 -> showError(activity.firstNameLayout, value as String?)
            1 -> showError(activity.lastNameLayout, value as String?)
            2 -> showError(activity.emailLayout, value as String?)
            3 -> showPasswordRules(activity, value as List<*>)
            4 -> onAccountCreated(activity, value as AuthenticationInfo)
            5 -> {
                // Without a choice yet, the store's default currency (or the first) is taken.
                val currencies = value as List<*>
                // This runs only while no currency is chosen, so a list emitted again does not
                // overwrite the user's pick. An empty list leaves the field blank.
                if (activity.currency == null && currencies.isNotEmpty()) {
                    // Example: for [USD, EUR marked default], EUR is taken. If none is marked
                    // default, USD, the first entry, is taken.
                    val currency = (currencies.firstOrNull { (it as CurrencyClass).isDefault } ?: currencies[0]) as CurrencyClass
                    activity.currency = currency
                    activity.currencyTV.setText(currency.name)
                }
            }
            else -> {
                activity.requestInProgress = false
                activity.spinner.visibility = View.GONE
                // A null message still shows the dialog, with only the title.
                activity.manageUI.customDialog(activity, activity.getString(R.string.ka_err_title), value as String?)
            }
        }
    }

    /**
     * Clearing also turns the error off, not just its text. A non-empty error is set directly, and
     * TextInputLayout then shows it.
     */
    private fun showError(layout: TextInputLayout, error: String?) {
        if (error.isNullOrEmpty()) {
            layout.error = null
            layout.isErrorEnabled = false
        } else {
            layout.error = error
        }
    }

    /** Each rule's line and label turn green once met; the count of met rules gives the strength. */
    private fun showPasswordRules(activity: CreateAccount, rules: List<*>) {
        val lines = listOf(activity.firstStrengthLine, activity.secondStrengthLine, activity.thirdStrengthLine, activity.fourthStrengthLine)
        val labels = listOf(activity.firstConditionTV, activity.secondConditionTV, activity.thirdConditionTV, activity.fourthConditionTV)
        val met = ContextCompat.getColor(activity, R.color.ca_condition_met)
        val unmet = ContextCompat.getColor(activity, R.color.ca_condition_unmet)
        for (i in lines.indices) {
            // rules needs at least four entries. Only a true entry counts as met, so null or
            // non-Boolean entries show as unmet.
            val color = if (rules[i] == true) met else unmet
            lines[i].setBackgroundColor(color)
            labels[i].setTextColor(color)
        }
        // Example: [true, true, false, true] colours rules 1, 2 and 4 green, gives count 3 and
        // shows medium. Fewer than three met shows weak.
        val count = rules.count { it == true }
        activity.passwordStrengthView.setText(
            when {
                count == 4 -> R.string.ca_strength_strong
                count == 3 -> R.string.ca_strength_medium
                else -> R.string.ca_strength_weak
            }
        )
        // Only a fully strong password clears the field's error. Otherwise any shown error stays
        // until the next check.
        if (count == 4) showError(activity.passLayout, null)
    }

    /**
     * "successful" opens MainActivity and "no_pin" opens Welcome, each with the session saved as
     * a login saves it; any other status shows the server's message.
     */
    private fun onAccountCreated(activity: CreateAccount, result: AuthenticationInfo) {
        // Reset before branching, so both the success path and the error path allow another
        // submit.
        activity.requestInProgress = false
        activity.spinner.visibility = View.GONE
        val next = when (result.status) {
            "successful" -> MainActivity::class.java
            "no_pin" -> Welcome::class.java
            else -> {
                activity.manageUI.customDialog(activity, activity.getString(R.string.ka_err_title), result.errorMessage)
                // The return skips openAccount, so the user stays on the form.
                return
            }
        }
        // Uses the email trimmed and stored when the form was submitted.
        LoginViewModel.openAccount(activity, result, next, activity.email)
    }
}
