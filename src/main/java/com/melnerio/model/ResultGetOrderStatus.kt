/*
 * Order status reply; amount and pin arrive as nullable strings.
 */
package com.melnerio.model

class ResultGetOrderStatus {
    var status: String? = null
    var message: String? = null
    var amount: String? = null
    var productName: String? = null
    var pin: String? = null
}
