package com.melnerio.model

/** A row of the call_logs table. */
class CallLog {
    var id: Long = 0
    var number: String? = null
}
