/*
 * Wraps the nullable country array that getOfflineCallingCountries reads.
 */
package com.melnerio.model

class ResultGetOfflineCallingCountries {
    var countries: Array<OfflineCallingCountry>? = null
}
