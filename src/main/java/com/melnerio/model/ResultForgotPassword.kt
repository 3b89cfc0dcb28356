package com.melnerio.model

class ResultForgotPassword {
    var message: String? = null
}
