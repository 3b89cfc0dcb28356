package app.sip

import com.melnerio.managers.ManageNumbers
import com.melnerio.ui.NewSms

/**
 * Looks up the entered number through ManageNumbers.
 */
suspend fun lookupNumber(sms: NewSms, number: String): Any? {
    sms.numbersManager
    // The result of getNumberInfo is returned unchanged.
    return ManageNumbers.getNumberInfo(number)
}
