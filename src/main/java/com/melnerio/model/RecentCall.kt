package com.melnerio.model

/** A row of the recent_calls table. */
class RecentCall {
    var id: Long = 0
    var name: String? = null
    var fallbackName: String? = null
    var callerId: String? = null
    /** The id of the contact called, which SaveContactTask passes. */
    var contactId: String? = null
    var callCount: Int = 0
    var number: String? = null
    var flag: String? = null
    var date: Long = 0
    var callType: Int = 0
}
