/*
 * Holds one product's name, code, destination and price, which defaults to 0.0.
 */
package com.melnerio.model

class OrderItem {
    var productName: String? = null
    var productCode: String? = null
    var productDestination: String? = null
    var productPrice: Double = 0.0
}
