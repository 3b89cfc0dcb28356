package com.melnerio.model

/**
 * A Play purchase kept in the purchase_token table (keyed by token) until its order has been
 * created on the server.
 */
class PurchaseTokenObject(
    var token: String,
    var productCode: String?,
    var purchaseTimestamp: Long,
    var sentToBackend: Boolean,
    var sentToBackendTime: Long,
    var orderId: String?,
    var storeId: String?,
    var appVersion: String?,
    var billingInfo: BillingInfo?,
    var signature: String?
)
