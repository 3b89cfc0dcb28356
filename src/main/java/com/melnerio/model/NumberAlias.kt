/*
 * Pairs a phone number with its alias; both start null.
 */
package com.melnerio.model

class NumberAlias {
    var number: String? = null
    var alias: String? = null
}
