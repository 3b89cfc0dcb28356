package com.melnerio.model

/** The call rate to a country through its access number; a row of the rates_cache table. */
class RatesClass(var countryCode: String?, var accessNumber: String?, var rate: String?) {
    var timestamp: Long = 0
}
