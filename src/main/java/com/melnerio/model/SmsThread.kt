package com.melnerio.model

/** An SMS conversation with one number, a row of the sms_threads table; text is the last message. */
class SmsThread(@JvmField var id: Long = 0) {
    @JvmField
    var number: String? = null
    @JvmField
    var contactName: String? = null
    var timeStamp: Long = 0
    var text: String? = null

    constructor(timeStamp: Long, number: String?, contactName: String?, text: String?) : this() {
        this.timeStamp = timeStamp
        this.number = number
        this.contactName = contactName
        this.text = text
    }
}
