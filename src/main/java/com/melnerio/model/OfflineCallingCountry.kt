package com.melnerio.model

/**
 * A country offered for offline calling: its access number and the numbers behind its speed
 * dials, keyed by the speed dial's digit ("1".."9").
 */
class OfflineCallingCountry(
    var countryName: String? = null,
    var countryCode: String? = null,
    var accessNumber: String? = null,
    var speedDialNumbers: Map<String, OfflineCallingCountrySpeedDialNumber>? = null
) {
    /** Drops what the server offered for the country, keeping the country itself. */
    fun reset() {
        accessNumber = null
        speedDialNumbers = null
    }
}
