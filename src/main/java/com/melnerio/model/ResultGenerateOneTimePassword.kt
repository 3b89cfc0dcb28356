/*
 * Reply with a status and a message, both starting null.
 */
package com.melnerio.model

class ResultGenerateOneTimePassword {
    var status: String? = null
    var message: String? = null
}
