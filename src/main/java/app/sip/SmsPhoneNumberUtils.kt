package app.sip

import android.content.Context
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.melnerio.managers.ManageCountries
import java.util.Locale

object SmsPhoneNumberUtils {

    /**
     * The number in E.164 form ("+15550100199"), read in the device's region when it has no
     * international prefix; a number that does not parse is returned as given.
     */
    fun getInternationalNumberFormat(context: Context, number: String): String {
        val region = ManageCountries(context).getCurrentLocation(context).uppercase(Locale.ROOT)
        val util = PhoneNumberUtil.getInstance()
        return try {
            util.format(util.parse(number, region), PhoneNumberUtil.PhoneNumberFormat.E164)
        } catch (e: NumberParseException) {
            number
        }
    }
}
