package com.melnerio.model

import com.google.gson.annotations.SerializedName

/** A country of the server's country-code list, also stored as a row of the countries table. */
class CountryCodeClass {
    var isoCode: String? = null
    @SerializedName("name")
    var countryName: String? = null
    var localName: String? = null
    var searchName: String? = null
    var prefix: String? = null
    var flagName: String? = null
}
