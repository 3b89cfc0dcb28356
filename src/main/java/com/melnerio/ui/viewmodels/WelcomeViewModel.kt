/*
 * Sends stored purchase tokens to the backend and relays the customer's purchase state to the
 * welcome screen. submitPurchaseToken starts LoadSubscriptionsAndOrders on IO. Its results arrive
 * through the two shared flows, which init folds into purchaseTokensLiveData. createGoogleOrder
 * sends a token object's fields to the backend, and on success marks it sent, saves it and
 * publishes the order on orderLiveData. getPurchaseTokenById reads a stored token back.
 */
package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.melnerio.model.PurchaseTokenObject
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.retrofit.ApiCallsRef
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import data.PreferencesRepository
import data.SavePurchaseTokenAction
import data.SendOrderAction
import app.billing.SessionHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.LoadSubscriptionsAndOrders

class WelcomeViewModel(
    private val application: Application,
    val apiCalls: ApiCallsRef,
    val sessionHelper: SessionHelper,
    val logger: AppLogger,
    val repository: PreferencesRepository,
) : ViewModel() {

    /**
     * Holds Pair(state, pending order id); the second part is null except for the "pending_order"
     * state.
     */
    val purchaseTokensLiveData = MutableLiveData<Pair<String, String?>?>()
    val orderLiveData = MutableLiveData<ResultCreateGoogleOrder?>()
    val getPurchaseTokenLiveData: LiveData<*> = MutableLiveData<Any?>()
    val purchaseStateLiveData = MutableLiveData<Any?>()
    /**
     * Neither flow has replay, so a value emitted while no collector is running is dropped.
     */
    val subscriptionType = MutableSharedFlow<String?>()
    val pendingOrder = MutableSharedFlow<String>()

    init {
        // LoadSubscriptionsAndOrders emits the customer's state on subscriptionType and a pending
        // order's id on pendingOrder; Welcome reads them as Pair(state, order) on
        // purchaseTokensLiveData, as WelcomeSetStringAction and WelcomeSetPairAction post them.
        viewModelScope.launch {
            // "pending_order" is skipped here because pendingOrder posts that state together with
            // its order id; a null state becomes an empty string.
            subscriptionType.collect { type ->
                if (type != "pending_order") purchaseTokensLiveData.value = Pair(type ?: "", null)
            }
        }
        viewModelScope.launch {
            pendingOrder.collect { purchaseTokensLiveData.value = Pair("pending_order", it) }
        }
    }

    /**
     * Looks the stored token up on IO and logs whatever comes back, including null.
     */
    suspend fun getPurchaseTokenById(id: String): PurchaseTokenObject? {
        return withContext(Dispatchers.IO){
            SendOrderAction(repository, id).execute()}.also { Log.d("WelcomeViewModel", "getPurchaseTokenById: Token found = $it")
        }
    }

    /**
     * Returns at once. The work runs in its own IO scope rather than viewModelScope, so it
     * continues after the ViewModel is cleared, and its results come back only through the two
     * flows.
     */
    fun submitPurchaseToken(context: Context, purchaseToken: String) {
        CoroutineScope(Dispatchers.IO).launch {
            LoadSubscriptionsAndOrders(this@WelcomeViewModel, purchaseToken, context)
        }
    }

    suspend fun createGoogleOrder(purchaseTokenObject: PurchaseTokenObject) {
            // Each field is bound by position to a parameter of createGoogleOrder, so each local
            // must stay in the slot shown in the call.
            val benefitsId = purchaseTokenObject.productCode
            val accountId = purchaseTokenObject.token
            val signature = purchaseTokenObject.billingInfo
            val orderId = purchaseTokenObject.orderId
            val type = purchaseTokenObject.signature
            val result = apiCalls.createGoogleOrder(
                application,
                benefitsId,
                accountId,
                signature,
                orderId,
                type
            )

            if (result != null) {
                purchaseTokenObject.sentToBackend = true
                purchaseTokenObject.sentToBackendTime = System.currentTimeMillis()

                // The save is launched without waiting, so orderLiveData can be posted before the
                // sent flag and time are stored.
                CoroutineScope(Dispatchers.IO).launch {
                    SavePurchaseTokenAction(repository, purchaseTokenObject).execute()
                }
                // Its callers run on IO, so the result is posted to the main thread.
                orderLiveData.postValue(result)
            } else {
                // On a null response the token stays unmarked and nothing is posted, so observers
                // of orderLiveData see no change.
                logger.writeLog(
                    application,
                    MainActivityViewModel::class.java,
                    "sendOrderToBackend: Response from backend is null"
                )
            }
    }
}
