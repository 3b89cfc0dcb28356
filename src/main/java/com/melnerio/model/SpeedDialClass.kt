package com.melnerio.model

/**
 * A speed dial: the number behind a digit ([position], "1".."9"; an empty number is a free slot).
 * A row of the speed_dials table.
 */
class SpeedDialClass(var position: String? = null, var name: String? = null, var number: String? = null) {
    var id: Int = 0
    var flag: String? = null
    var callRate: String? = null
    var smsRate: String? = null
    var countryCode: String? = null
    var accessNumber: String? = null
}
