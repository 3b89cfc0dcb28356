/*
 * Turns a typed number into a contact name and a dialable number, then posts the pair to the view
 * model's LiveData. The parsing country comes from the number itself when it is international,
 * otherwise from the current location's region. libphonenumber parses the digits on the IO
 * dispatcher and formats them as E.164. The plus is dropped, the number's own prefix is put in
 * front, and that string drives the contact lookup. Parse errors are only logged, and LiveData is
 * left unchanged.
 */
package app.viewmodel.tasks

import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.melnerio.ui.viewmodels.SmsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.regex.Pattern

class ResolveSmsRecipient(
    private val viewModel: SmsViewModel,
    private val number: String,
) {
    /**
     * Declared as a CoroutineScope extension, so callers need a scope as receiver.
     */
    suspend fun CoroutineScope.execute() {
        val defaultRegion = viewModel.manageCountries.getCurrentLocation(viewModel.context.applicationContext)
            .uppercase(Locale.getDefault())
        val regionCountry = viewModel.mRepository.getCountryByCode(defaultRegion)

        val numberCountry = if (viewModel.manageNumbers.isInternational(number)) {
            viewModel.mRepository.getCountryByNumber(viewModel.manageNumbers.normalizeNumber(number))
        } else null

        // The country found from the number wins only when it has a code
        val selectedCountry = numberCountry?.takeIf { it.isoCode != "" } ?: regionCountry ?: return

        try {
            val phoneNumberUtils = PhoneNumberUtil.getInstance()
            val prefix = viewModel.manageNumbers.getPrefix(number)
            val digits = viewModel.manageNumbers.normalizeNumber(number)
            val numberProto = withContext(Dispatchers.IO) {
                phoneNumberUtils.parse(digits, selectedCountry.isoCode)
            }
            var numberFormatted = phoneNumberUtils.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164)
            // For example "+14155550123" becomes "14155550123" before the prefix from getPrefix is
            // added.
            numberFormatted = Pattern.compile("[+]").matcher(numberFormatted).replaceAll("")
            numberFormatted = prefix + numberFormatted

            val contactId = viewModel.mRepository.getContactIdByPhone(
                viewModel.context.applicationContext, numberFormatted
            )
            val contact = viewModel.mRepository.getContactById(viewModel.context.applicationContext, contactId)

            var contactName: String? = contact.name
            // A null or empty name falls back to the formatted number, so the pair always carries
            // a name.
            if (contactName == null || contactName.equals("", ignoreCase = true)) {
                contactName = numberFormatted
            }

            viewModel.logger.writeLog(
                viewModel.context.applicationContext,
                this.javaClass,
                "Formatted number is:$numberFormatted"
            )

            val nameToNumber = Pair(contactName, numberFormatted)
            // viewModelScope runs on the main dispatcher, where LiveData.setValue must be called.
            viewModel.viewModelScope.launch {
                viewModel.liveData.setValue(nameToNumber)
            }
        } catch (e: NumberParseException) {
            viewModel.logger.writeLog(
                viewModel.context.applicationContext,
                this.javaClass,
                e.toString()
            )
        }
    }
}
