package com.melnerio.model

/**
 * One SMS, a row of the sms table. platformId is the server's id for it; message is the server's
 * text about its status.
 */
class SmsClass(var id: Long = 0) {
    var number: String? = null
    var smsText: String? = null
    var smsTimeStamp: Long = 0
    var status: String? = null
    var message: String? = null
    var platformId: Long = 0
    var seen: Int = 0

    constructor(number: String?, smsText: String?, smsTimeStamp: Long) : this() {
        this.number = number
        this.smsText = smsText
        this.smsTimeStamp = smsTimeStamp
    }
}
