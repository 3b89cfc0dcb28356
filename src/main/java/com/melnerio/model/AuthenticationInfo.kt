/*
 * Holds an authentication outcome whose filled fields depend on the status. Each secondary
 * constructor first delegates to the primary one to set status, then assigns only its own group of
 * fields and leaves every other field null. A successful result holds the session, store,
 * provisioning and speed dials. A no_pin result holds the session, store, pending order and
 * buttons. The other two results hold only aliases or only an error message.
 */
package com.melnerio.model

/** The outcome of an authentication; which fields are set depends on [status]. */
class AuthenticationInfo(val status: String?) {
    /**
     * Only the successful and no_pin constructors set this.
     */
    var sessionToken: String? = null
    var storeName: String? = null
    var provisioningInfo: ProvisioningInfo? = null
    var speedDials: Array<SpeedDialClass>? = null
    var storeId: String? = null
    var customerId: String? = null
    var pendingOrder: String? = null
    var buttons: Array<CustomButton>? = null
    var numberAliases: ArrayList<NumberAlias>? = null
    var errorMessage: String? = null

    /** "successful" */
    constructor(
        status: String?,
        sessionToken: String?,
        storeName: String?,
        provisioningInfo: ProvisioningInfo,
        speedDials: Array<SpeedDialClass>,
        storeId: String?,
        customerId: String?
    ) : this(status) {
        this.sessionToken = sessionToken
        this.storeName = storeName
        this.provisioningInfo = provisioningInfo
        this.speedDials = speedDials
        this.storeId = storeId
        this.customerId = customerId
    }

    /** "no_pin" */
    constructor(
        status: String?,
        sessionToken: String?,
        storeName: String?,
        customerId: String?,
        pendingOrder: String?,
        buttons: Array<CustomButton>?
    ) : this(status) {
        this.sessionToken = sessionToken
        this.storeName = storeName
        this.customerId = customerId
        this.pendingOrder = pendingOrder
        this.buttons = buttons
    }

    /** "multiple_numbers" */
    constructor(status: String?, numberAliases: ArrayList<NumberAlias>) : this(status) {
        this.numberAliases = numberAliases
    }

    /** Any other status. */
    constructor(status: String?, errorMessage: String?) : this(status) {
        // This constructor fills no field besides status and the error message.
        this.errorMessage = errorMessage
    }
}
