package com.melnerio.model

/** The reply to adding, deleting or listing pinless numbers. */
class ResultAddPinlessNumber(var pinlessNumbers: Array<String>? = null) {
    var status: String? = null
    var message: String? = null
    var error: String? = null
    var id: String? = null
    var validityHours: Int = 0
}
