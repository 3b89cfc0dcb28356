package com.melnerio.model

import com.android.billingclient.api.ProductDetails as i_2

/**
 * selected is a var, so it can be toggled in place while productDetails stays fixed.
 */
data class VoiceProduct(val productDetails : i_2, var selected : Boolean)
