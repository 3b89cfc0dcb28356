/*
 * Pairs a Play Billing product with a selection flag that can change while the product stays
 * fixed.
 */
package com.melnerio.model

import com.android.billingclient.api.ProductDetails

data class VoiceProduct(val productDetails : ProductDetails, var selected : Boolean)
