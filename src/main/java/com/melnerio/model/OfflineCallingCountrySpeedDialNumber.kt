/*
 * Holds one nullable number, the value type of a country's speed-dial map.
 */
package com.melnerio.model

class OfflineCallingCountrySpeedDialNumber {
    var number: String? = null
}
