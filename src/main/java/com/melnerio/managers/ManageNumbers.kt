package com.melnerio.managers

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.util.Locale
import javax.inject.Inject

/**
 * Phone numbers as the app dials, stores and shows them, through libphonenumber. A number without
 * an international prefix ("+" or "00") is read as a number of the device's region.
 */
open class ManageNumbers @Inject constructor() {

    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    /** The digits alone: "+1 (555) 010-0199" gives "15550100199". */
    fun normalizeNumber(number: String): String = PhoneNumberUtil.normalizeDigitsOnly(number)

    /** Digits, with the "+" kept when it leads: "+1 (555) 010-0199" gives "+15550100199". */
    fun cleanNumber(number: String): String {
        val digits = normalizeNumber(number)
        return if (number.trim().startsWith("+")) "+$digits" else digits
    }

    /**
     * The form a number is dialled, sent and stored in: cleaned, with an international "00"
     * written as "+". "0049 30 1234567" gives "+49301234567"; null gives "".
     */
    fun formatNumber(number: String?): String {
        val cleaned = cleanNumber(number ?: "")
        return if (cleaned.startsWith("00")) "+" + cleaned.substring(2) else cleaned
    }

    fun isInternational(number: String): Boolean = formatNumber(number).startsWith("+")

    /** "+" for an international number, "" for one of the device's region. */
    fun getPrefix(number: String): String = if (isInternational(number)) "+" else ""

    /** A number libphonenumber knows as valid, in its own country or in the device's region. */
    fun isValidNumber(number: String?): Boolean {
        val parsed = parse(number) ?: return false
        return phoneNumberUtil.isValidNumber(parsed)
    }

    /** The formatted number when it is valid, otherwise "" (no number to use). */
    fun getFinalNumber(number: String?): String = if (isValidNumber(number)) formatNumber(number) else ""

    /** The parsed number (country code and national number), or null when it does not parse. */
    fun getNumberInfo(number: String?): Phonenumber.PhoneNumber? = parse(number)

    /**
     * The international display form, "+1 555-010-0199"; a number that does not parse is shown
     * as given.
     */
    fun formatForDisplay(number: String?): String {
        val parsed = parse(number) ?: return number ?: ""
        return phoneNumberUtil.format(parsed, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
    }

    /** Access numbers come from the server as international digits, with or without the "+". */
    fun formatAccessNumber(accessNumber: String): String {
        val formatted = formatNumber(accessNumber)
        return formatForDisplay(if (formatted.startsWith("+")) formatted else "+$formatted")
    }

    private fun parse(number: String?): Phonenumber.PhoneNumber? {
        val formatted = formatNumber(number)
        if (formatted.isEmpty()) return null
        return try {
            phoneNumberUtil.parse(formatted, Locale.getDefault().country)
        } catch (e: NumberParseException) {
            null
        }
    }

    /** Callers use these both on an injected instance and statically, as ManageNumbers.formatNumber. */
    companion object : ManageNumbers()
}
