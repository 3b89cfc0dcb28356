/*
 * Holds a single nullable productId field and nothing else.
 */
package com.melnerio.model

class ProductCodeAndId {
    var productId: String? = null
}
