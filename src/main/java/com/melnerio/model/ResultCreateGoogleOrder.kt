/*
 * Reply to creating an order: status, message and order id, all nullable.
 */
package com.melnerio.model

class ResultCreateGoogleOrder {
    var status: String? = null
    var message: String? = null
    var orderId: String? = null
}
