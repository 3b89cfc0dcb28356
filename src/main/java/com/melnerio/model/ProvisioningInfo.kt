package com.melnerio.model

import com.google.gson.annotations.SerializedName

/** The SIP account the server provisions at authentication. */
class ProvisioningInfo(
    val domain: String,
    val proxy: String,
    val transport: String,
    val username: String,
    val password: String,
    @SerializedName("debug_level")
    val debugLevel: Int
)
