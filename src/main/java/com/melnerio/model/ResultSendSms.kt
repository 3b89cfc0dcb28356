package com.melnerio.model

/** The server's state of one sent SMS; id is the server's id for it. */
class ResultSendSms {
    var status: String? = null
    var message: String? = null
    var id: Long = 0
}
