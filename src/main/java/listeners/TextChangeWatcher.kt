/*
 * Only afterTextChanged acts. It passes the field's whole current text to the view model's
 * validator for its kind, and any kind above 2 is treated as the password.
 */
package listeners

import android.text.Editable
import android.text.TextWatcher
import com.melnerio.ui.CreateAccount

/** Validates CreateAccount's fields as they are typed: 0 first name, 1 last name, 2 email, 3 password. */
class TextChangeWatcher(@JvmField val target: Any, @JvmField val kind: Int) : TextWatcher {

    /**
     * Only the finished text matters, so both earlier hooks are left empty.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        val activity = target as CreateAccount
        val text = s.toString()
        when (kind) {
            0 -> activity.viewModel.validateFirstName(text)
            1 -> activity.viewModel.validateLastName(text)
            // Email alone is trimmed here, so a stray space does not flag it while typing.
            2 -> activity.viewModel.validateEmail(text.trim())
            else -> activity.viewModel.validatePassword(text)
        }
    }
}
