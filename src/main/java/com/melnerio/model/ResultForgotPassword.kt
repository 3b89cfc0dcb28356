package com.melnerio.model

class ResultForgotPassword {
    /** "successful", or a failure whose text is message. */
    var status: String? = null
    var message: String? = null
}
