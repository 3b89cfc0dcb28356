package com.melnerio.model

/** A customer subscription from getCustomerSubscriptions. */
class Subscription {
    var name: String? = null
    var status: String? = null
}
