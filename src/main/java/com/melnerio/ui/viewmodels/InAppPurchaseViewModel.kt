package com.melnerio.ui.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.viewmodel.tasks.ProductMapper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryPurchasesAsync
import com.melnerio.model.ProductCodeAndId
import com.melnerio.model.PurchaseResult
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.model.VoiceProduct
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.ui.InAppPurchaseActivity
import data.PreferencesRepository
import db.QueryCallable
import di.AppComponent
import di.AppInjector
import androidx.room.RoomSQLiteQuery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

/**
 * The voice credit products and the purchase of one: product codes, their Play details, the
 * selected product, the purchase state and the order the server created for it. Its graph objects
 * come from the application's component.
 */
class InAppPurchaseViewModel(application: Application) : AndroidViewModel(application) {

    private val component = AppInjector.get(application) as AppComponent
    val apiCalls: ApiCallsRef = component.apiCallsRefProvider.get()
    val repository: PreferencesRepository = component.preferencesProvider.get()
    val writeLog: AppLogger = component.writeLog()

    /** The product codes to ask Play about. */
    val productCodes = MutableLiveData<List<ProductCodeAndId>?>()

    /** The product ids of productCodes, or null when there are none. */
    val productIds: LiveData<Any?> = productCodes.map(ProductMapper(this, 1))

    /** The Play details of the products, set by ProcessPurchasesJob. */
    val productDetails = MutableLiveData<List<ProductDetails>>()
    val productsLiveData: LiveData<List<ProductDetails>> get() = productDetails
    val convertedCredits: LiveData<List<ProductDetails>> get() = productDetails

    val onProductLiveData = MutableLiveData<ProductDetails?>()
    val purchaseResultLiveData = MutableLiveData<PurchaseResult>()
    val billingResultLiveData = MutableLiveData<BillingResult>()
    val orderGoogleLiveData = MutableLiveData<ResultCreateGoogleOrder?>()

    /** The server's answer to the order of the purchase. */
    val purchaseState: LiveData<ResultCreateGoogleOrder?> get() = orderGoogleLiveData

    /** Each product as a VoiceProduct, none selected. */
    fun mapProducts(products: List<ProductDetails>): LiveData<List<VoiceProduct>> =
        MutableLiveData(ProductMapper(this, 0).invoke(products) as List<VoiceProduct>)

    /** Reads the product codes of the purchases stored on this device; it blocks, so it runs on IO. */
    fun loadProducts() {
        val query = RoomSQLiteQuery.acquire(
            "SELECT DISTINCT productCode AS productId FROM purchase_token WHERE productCode IS NOT NULL", 0
        )
        val products = QueryCallable(repository.countriesDao, query, 11).call()
        writeLog.log(getApplication(), InAppPurchaseViewModel::class.java, "loadProducts: ${products.size} product codes")
        productCodes.postValue(products as List<ProductCodeAndId>)
    }

    /**
     * Asks Play for the account's in-app purchases and sends the order of each completed one that
     * is stored here but has not reached the server yet. The caller passes the session token only
     * once one exists; ApiCallsRef reads the stored one.
     */
    suspend fun loadPurchaseStatus(sessionToken: String, activity: InAppPurchaseActivity) {
        val client = activity.billingClientWrapper.billingClient
        val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        val result = client.queryPurchasesAsync(params)
        if (result.billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            Log.d("InAppPurchaseViewModel", "loadPurchaseStatus: ${result.billingResult.debugMessage}")
            return
        }
        for (purchase in result.purchasesList) {
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) continue
            val stored = withContext(Dispatchers.IO) { repository.getPurchaseByToken(purchase.purchaseToken) }
            if (stored == null || stored.sentToBackend) continue
            val response = apiCalls.createGoogleOrder(
                activity, stored.productCode, stored.token, stored.billingInfo, stored.orderId, stored.signature
            )
            writeLog.log(activity, InAppPurchaseViewModel::class.java, "loadPurchaseStatus: order status ${response?.status}")
            if (response != null) {
                stored.sentToBackend = true
                stored.sentToBackendTime = System.currentTimeMillis()
                withContext(Dispatchers.IO) { repository.savePurchase(stored) }
                orderGoogleLiveData.postValue(response)
            }
        }
    }
}
