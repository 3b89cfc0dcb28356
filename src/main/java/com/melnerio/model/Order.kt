package com.melnerio.model

/** A purchase reported by the recharge web page, logged to analytics. */
class Order {
    var storeName: String? = null
    var orderId: String? = null
    var orderTotal: Double = 0.0
    var currencyCode: String? = null
    var newCustomer: Boolean = false
    var coupon: String? = null
    var products: ArrayList<OrderItem> = ArrayList()
}
