/*
 * Holds one contact number in raw, formatted and display forms. The four-argument constructor also
 * sets the display form and country, and hasCountryCode starts false.
 */
package com.melnerio.model

/** One phone number of a contact. */
class ContactNumberClass(var number: String?, var formattedNumber: String?) {
    var displayNumber: String? = null
    var country: CountryCodeClass? = null

    @JvmField
    var hasCountryCode: Boolean = false

    constructor(number: String?, formattedNumber: String?, displayNumber: String?, country: CountryCodeClass?) :
        this(number, formattedNumber) {
        this.displayNumber = displayNumber
        this.country = country
    }
}
