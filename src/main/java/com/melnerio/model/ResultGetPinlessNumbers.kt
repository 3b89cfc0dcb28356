/*
 * Pinless numbers reply; requestToken copies all three fields into ResultAddPinlessNumber.
 */
package com.melnerio.model

class ResultGetPinlessNumbers {
    var status: String? = null
    var message: String? = null
    var numbers: Array<String>? = null
}
