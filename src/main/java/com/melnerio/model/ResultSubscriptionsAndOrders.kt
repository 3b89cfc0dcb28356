package com.melnerio.model

/**
 * The customer's state for the welcome screen: type "has_pin", "pending_order" (with its order) or
 * another type, with the buttons to show then.
 */
class ResultSubscriptionsAndOrders {
    var type: String? = null
    var pendingOrder: String? = null
    var buttons: Array<CustomButton>? = null
}
