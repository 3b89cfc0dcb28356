package com.melnerio.model

/** The state of a Play purchase; data holds the Purchase. */
sealed class PurchaseResult(val data: Any? = null, val message: String? = null) {
    class Success(data: Any?) : PurchaseResult(data)
    class Loading(data: Any?) : PurchaseResult(data)
    class Error(message: String?) : PurchaseResult(message = message)
    object Default : PurchaseResult()
}
