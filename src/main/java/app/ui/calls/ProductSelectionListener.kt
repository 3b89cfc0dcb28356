package app.ui.calls

import com.android.billingclient.api.ProductDetails

/** Told the voice product the user selected in CountryVoiceAdapter, or null once none is. */
interface ProductSelectionListener {
    fun onProductClicked(product: ProductDetails?)
}
