/*
 * A single TextWatcher shared by many screens, in which the type code picks both the behavior and
 * the class that target is cast to, so a mismatched pair throws ClassCastException on the first
 * edit. Type 1 recomputes the SMS counter and the send-button look, type 3 clears a field error,
 * and type 4 resizes the dialed number, all in onTextChanged. Type 4, types 0, 2, 5, 6 and 7, and
 * any unlisted code act in afterTextChanged. Some branches launch coroutines that load or check
 * data for the target, while others only toggle visibility, alpha or text size.
 */
package app.login

import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import app.billing.SessionHelper
import app.sip.DialPadFragment
import app.sip.PendingCountLoader
import app.sip.SpeedDialCountryLoader
import app.ui.calls.ContactsFilter
import app.viewmodel.tasks.CheckNumberJob
import app.viewmodel.tasks.NormalizeNumberJob
import app.viewmodel.tasks.UpdateNumberJob
import com.google.android.material.textfield.TextInputLayout
import com.melnerio.ui.AddNewPinless
import com.melnerio.ui.ForgotPassword
import com.melnerio.ui.Login
import com.melnerio.ui.SetSpeedDial
import com.melnerio.ui.contact.ContactsList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.melnerio.R

class InputWatcher(val type: Int, val target: Any?) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        when (type) {
            1 -> {
                val length = s.length
                val activity = target as BaseSmsActivity

                var smsLength = 0
                var messageCount = 0
                when {
                    // Text the encoder accepts is counted with the GSM 7-bit limits: 160
                    // characters in one message and 153 per part once split, so 306 and 459 are
                    // two and three full parts.
                    activity.useful.encoder.canEncode(s.toString()) -> { // GSM7bit
                        when (length) {
                            0 -> {
                                smsLength = 160
                                messageCount = 1
                            }
                            in 1..160 -> {
                                smsLength = 160
                                messageCount = 1
                            }
                            in 161..306 -> {
                                smsLength = 306
                                messageCount = 2
                            }
                            in 307..459 -> {
                                smsLength = 459
                                messageCount = 3
                            }
                            else -> {
                                smsLength = 459
                                // From four parts on, each further 153 characters adds one part:
                                // 460 gives (0/153)+4 = 4, 612 also gives 4, and 613 gives 5,
                                // while the limit shown stays 459.
                                messageCount = ((length - 460) / 153) + 4
                            }
                        }
                    }
                    else -> { // not GSM7bit
                        // Other text uses the 16-bit limits of 70 characters in one message and 67
                        // per part, which gives 134 and 201.
                        when (length) {
                            0 -> {
                                smsLength = 70
                                messageCount = 1
                            }
                            in 1..70 -> {
                                smsLength = 70
                                messageCount = 1
                            }
                            in 71..134 -> {
                                smsLength = 134
                                messageCount = 2
                            }
                            in 135..201 -> {
                                smsLength = 201
                                messageCount = 3
                            }
                            else -> {
                                smsLength = 201
                                // For example, 202 gives 4 parts and 269 gives (67/67)+4 = 5,
                                // while the limit shown stays 201.
                                messageCount = ((length - 202) / 67) + 4
                            }
                        }
                    }
                }
                // For example, 200 GSM characters show "200/306 (2)", and an empty body shows
                // "0/160" with no part count.
                var smsCount = "" + length + "/" + smsLength
                if(messageCount > 1) {
                    smsCount += " ($messageCount)"
                } // if

                activity.smsCountTV.setText(smsCount)

                // More than three parts marks the message as multipart and also switches the
                // counter to the multipart color.
                activity.multipart = (messageCount > 3)
                // set text color according to length multiple parts or not
                val colorRes = if (messageCount > 3) {
                    R.color.sms_counter_multipart
                } else {
                    R.color.sms_counter_text
                }
                activity.smsCountTV.setTextColor(ContextCompat.getColor(activity.getHostActivity()!!, colorRes))
                // set drawable based on text length
                val backgroundRes = if (length > 0) {
                    R.drawable.sms_send_active
                } else {
                    R.drawable.sms_send_inactive
                }
                activity.sendSmsTV.setBackgroundResource(backgroundRes)
                // show or hide char count string  based on line count
                if ((activity.bodyET.lineCount > 1)) {
                    activity.smsCountTV.visibility = View.VISIBLE
                } else {
                    activity.smsCountTV.visibility = View.GONE
                }
            }
            3 -> {
                // Clears the error once more than two characters are entered, and shorter input
                // leaves any error in place.
                if (s.toString().length > 2) (target as TextInputLayout).error = null
            }
            4 -> {
                val fragment = target as DialPadFragment
                val length = fragment.dialedNumberET.length()
                // Reads the fragment's field rather than s: 18–19 characters use the long size, 20
                // or more the very long size, and anything shorter the normal size.
                if ((length > 17) && (length <= 19)) {
                    fragment.dialedNumberET.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.resources.getDimension(R.dimen.dial_number_text_long))
                } else if (length > 19) {
                    fragment.dialedNumberET.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.resources.getDimension(R.dimen.dial_number_text_very_long))
                } else {
                    fragment.dialedNumberET.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.resources.getDimension(R.dimen.dial_number_text_normal))
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable) {

        when (type) {
            // Every change reruns the search, and the close icon replaces the search icon while
            // any text is present.
            0 -> {
                val fragment = target as SearchFragment
                fragment.search(s.toString())
                if (s.length > 0) {
                    fragment.closeIconImg.visibility = View.VISIBLE
                    fragment.searchIconImg.visibility = View.GONE
                } else {
                    fragment.searchIconImg.visibility = View.VISIBLE
                    fragment.closeIconImg.visibility = View.GONE
                }
            }

            // Types 1 and 3 do all their work in onTextChanged.
            1 -> {}
            2 -> {
                val model = (target as AddNewPinless).viewModel
                val number = s.toString()
                // A normalize job runs only when cleaning changes the input, while the check and
                // update jobs always get the raw text, all in viewModelScope so they are cancelled
                // with the view model.
                val cleanedNumber = model.manageNumbers.cleanNumber(number)
                if (cleanedNumber != number) {
                    model.viewModelScope.launch(block = NormalizeNumberJob(model, cleanedNumber, null))
                }
                model.viewModelScope.launch(block = CheckNumberJob(model, number, null))
                model.viewModelScope.launch(block = UpdateNumberJob(model, number, null))
            }
            3 -> {}
            4 -> {
                val text = s.toString()
                val dialPadFragment = target as DialPadFragment
                // Each edit launches a PendingCountLoader for the current text on the main
                // dispatcher.
                CoroutineScope(Dispatchers.Main).launch(block = PendingCountLoader(dialPadFragment, text, null))
            }
            5 -> {
                val activity = target as ForgotPassword
                // Reads emailET rather than s, and the button stays at half opacity until the
                // address is valid.
                if (SessionHelper.isValidEmail(activity.emailET.text)) {
                    activity.buttonHolder.alpha = 1.0f
                } else {
                    activity.buttonHolder.alpha = 0.5f
                }
            }
            6 -> {
                val login = target as Login
                // Full opacity needs a password of at least six characters, plus a valid email
                // unless the login_requires_valid_email resource is false.
                if ((SessionHelper.isValidEmail(login.emailET.text) || !login.resources.getBoolean(R.bool.login_requires_valid_email))
                    && login.passwordET.text!!.length > 5
                ) {
                    login.loginBtn.alpha = 1.0f
                } else {
                    login.loginBtn.alpha = 0.5f
                }
            }
            7 -> {
                val text = s.toString()
                val setSpeedDial = target as SetSpeedDial
                // Each edit starts a new country lookup for the current text.
                CoroutineScope(Dispatchers.Main).launch { SpeedDialCountryLoader(setSpeedDial, text).load() }
            }
            else -> {
                // Any unlisted type code lands here, casting target to ContactsList and
                // refiltering its adapter on every change.
                val list = target as ContactsList
                val query = s.toString()
                ContactsFilter(list.contactsAdapter, 1).filter(query)
                if (s.length > 0) {
                    list.closeIconImg.visibility = View.VISIBLE
                    list.searchCloseImg.visibility = View.GONE
                } else {
                    list.searchCloseImg.visibility = View.VISIBLE
                    list.closeIconImg.visibility = View.GONE
                }
            }
        }
    }
}
