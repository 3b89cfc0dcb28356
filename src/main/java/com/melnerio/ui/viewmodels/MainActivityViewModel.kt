/*
 * Gives the main screen the LiveData it observes. Loader methods start tasks on the IO dispatcher,
 * and each task gets this view model so it can post its result to these fields. Some loads run in
 * viewModelScope and stop when the view model is cleared; the others run in a new CoroutineScope
 * and keep running after that. The purchase flow goes from the PurchaseResult setters to
 * getPurchaseTokenById and then to sendOrderToBackend, which must be called on the main thread.
 */
package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.Purchase
import app.billing.ConnectivityChecker
import app.billing.SessionHelper
import app.viewmodel.tasks.updateStatusTask
import tasks.LoadCustomerSubscriptions
import tasks.LoadMorePages
import tasks.LoadProvisioning
import com.melnerio.managers.ManageCountries
import com.melnerio.managers.ManageMoreMenu
import com.melnerio.managers.ManageSubscriptions
import com.melnerio.model.BillingInfo
import com.melnerio.model.NotificationData
import com.melnerio.model.PurchaseResult
import com.melnerio.model.PurchaseTokenObject
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.tools.BaseClass
import logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import data.PreferencesRepository
import data.SendOrderAction

class MainActivityViewModel(
    val application: Application, val apiCalls: ApiCallsRef,
    val repository: PreferencesRepository,
    val baseClass: BaseClass,
    private val appLogger: AppLogger,
    manageCountries: ManageCountries,
    val sessionHelper: SessionHelper,
    val subscriptionManager: ManageSubscriptions,
    val moreMenuManager: ManageMoreMenu
) : ViewModel() {

    val subscriptionsLiveData: MutableLiveData<Any> = MutableLiveData()
    val moreMenuLiveData: MutableLiveData<Any> = MutableLiveData()
    val provisioningLiveData: MutableLiveData<Any> = MutableLiveData()
    val orderLiveData: MutableLiveData<Any> = MutableLiveData()
    val statusLiveData: MutableLiveData<Any> = MutableLiveData()
    val errorLiveData: MutableLiveData<Any> = MutableLiveData()
    val messageLiveData: MutableLiveData<Any> = MutableLiveData()
    private val progressLiveData: MutableLiveData<Any> = MutableLiveData()
    val refreshLiveData: MutableLiveData<Any> = MutableLiveData()
    private val pendingLiveData: MutableLiveData<Any> = MutableLiveData()
    val updateLiveData: MutableLiveData<Any> = MutableLiveData()
    private val resultLiveData: MutableLiveData<Any> = MutableLiveData()
    val stringLiveData: MutableLiveData<String> = MutableLiveData()
    val pjsipState: MutableLiveData<String> = MutableLiveData()
    val insertPinlessState: MutableLiveData<Any> = MutableLiveData()
    val deletePinless: MutableLiveData<Any> = MutableLiveData()
    val getCustomMessage: MutableLiveData<Any> = MutableLiveData()
    val getOfflineCallingCountries: MutableLiveData<Any> = MutableLiveData()
    val updateMR: MutableLiveData<Any> = MutableLiveData()
    val insertOrderRepository: MutableLiveData<PurchaseResult> = MutableLiveData()
    val createOrderRepository: MutableLiveData<ResultCreateGoogleOrder> = MutableLiveData()
    /** 1 online, 3 otherwise (UpdateStatusTask). */
    val onlineStatus: MutableLiveData<Int> = MutableLiveData()
    /** True when a call was started from the home screen (observed by DialPadFragment). */
    val callFromHome: MutableLiveData<Boolean> = MutableLiveData()

    /** Online (1) while the device has a connection for this session, else 3 (UpdateStatusTask). */
    fun updateStatus(context: Context, sessionToken: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // An empty session token counts as offline even when the device has a connection, so a
            // signed-out user is always shown as offline.
            val online = sessionToken.isNotEmpty() && ConnectivityChecker.isOnline(context)
            updateStatusTask(this@MainActivityViewModel, if (online) "online" else "offline")
        }
    }

    /** The data of an opened notification, once the session is ready: the click is logged and the data used up. */
    fun handlePendingData(context: Context, data: NotificationData) {
        // The static pending data is cleared on the caller's thread before the launch, so a second
        // call does not see the same notification again.
        BaseClass.pendingData = null
        // The logging runs without waiting and does not belong to viewModelScope, so the method
        // returns before the event is sent.
        CoroutineScope(Dispatchers.IO).launch { apiCalls.logNotificationEvent(context, data) }
    }

    /** The call status text shown on the main screen. */
    fun updateCallStatus(status: String) {
        // postValue can be called from any thread, but if several statuses are posted before the
        // main thread runs, observers get only the last one.
        stringLiveData.postValue(status)
    }

    fun setPjsipState(state: String) {
        // setValue must run on the main thread, unlike the posting setters in this class.
        pjsipState.value = state
    }

    /**
     * The three purchase setters share insertOrderRepository, so its observer sees only the latest
     * state. A Loading followed quickly by a Success can reach the observer as the Success alone.
     */
    fun setPurchaseResultSuccess(purchase: Purchase) {
        insertOrderRepository.postValue(PurchaseResult.Success(purchase))
    }

    fun setPurchaseResultLoading(purchase: Purchase) {
        insertOrderRepository.postValue(PurchaseResult.Loading(purchase))
    }

    fun setPurchaseResultError(message: String) {
        insertOrderRepository.postValue(PurchaseResult.Error(message))
    }

    /** The server's custom messages for this session. */
    fun loadCustomMessages(context: Context, sessionToken: String) {
        CoroutineScope(Dispatchers.IO).launch {
            // A null answer posts nothing, so observers keep the previous messages.
            apiCalls.getCustomMessages(context, sessionToken)?.let { getCustomMessage.postValue(it) }
        }
    }

    fun loadOfflineCallingCountries(context: Context) {
        CoroutineScope(Dispatchers.IO).launch {
            // As with the custom messages, a null list leaves the LiveData unchanged.
            apiCalls.getOfflineCallingCountries(context)?.let { getOfflineCallingCountries.postValue(it) }
        }
    }

    /** The account's pinless numbers, which offline calls go through. */
    fun loadOfflineCalls(context: Context) {
        // With no session token the method returns at once and nothing is posted.
        val sessionToken = baseClass.sessionToken ?: return
        CoroutineScope(Dispatchers.IO).launch {
            // The empty catch swallows flow errors, so a failed request ends the flow without
            // posting. Each value the flow emits is posted in turn.
            apiCalls.requestToken(context, sessionToken).catch { }.collect { insertPinlessState.postValue(it) }
        }
    }

    /** The subscriptions page refreshes its list after building it from the cached preferences. */
    fun refreshData(context: Context) {
        // The session token, which may be null, is passed as the url argument, the same way
        // loadAllData passes it.
        loadCustomerSubscriptions(context, baseClass.sessionToken)
    }

    /** What the main screen loads each time it starts: the subscriptions and the more pages. */
    fun loadAllData(context: Context, sessionToken: String) {
        loadCustomerSubscriptions(context, sessionToken)
        // The two loads are separate launches, so either one may finish first.
        loadMorePages(context, sessionToken)
    }

    /**
     * Returns at once. The task runs on the IO dispatcher in viewModelScope, so it is cancelled
     * when the view model is cleared.
     */
    fun loadProvisioning(context: Context, url: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val task = LoadProvisioning(
                this@MainActivityViewModel,
                url,
                context,
                "getProvisioning"
            )
            task.execute()
        }
    }

    fun loadCustomerSubscriptions(context: Context, url: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val task = LoadCustomerSubscriptions(
                this@MainActivityViewModel,
                url,
                context, "getCustomerSubscriptions"
            )
                // execute runs inside the IO coroutine, so the task may block without holding up
                // the main thread.
                task.execute()
        }
    }

    fun loadMorePages(context: Context?, url: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val task =
                LoadMorePages(this@MainActivityViewModel, url, context, "getMorePages")
                task.execute()
        }
    }

    /**
     * Suspends while SendOrderAction reads the token object from the preferences repository on IO.
     * A null result is logged and returned to the caller unchanged.
     */
    suspend fun getPurchaseTokenById(purchaseToken: String?): PurchaseTokenObject? {
            val token = withContext(Dispatchers.IO) {
                val task = SendOrderAction(this@MainActivityViewModel.repository, purchaseToken)
                task.execute()
            }
        Log.d("MainActivityViewModel", "getPurchaseTokenById: Token found = $token")
            return token
    }

    suspend fun sendOrderToBackend(purchaseToken: PurchaseTokenObject) {
        val productCode = purchaseToken.productCode
        val purchaseTokenValue = purchaseToken.token
        val billingInfo: BillingInfo? = purchaseToken.billingInfo
        val orderId = purchaseToken.orderId
        val signature = purchaseToken.signature
        val responseObj =
            apiCalls.createGoogleOrder(this@MainActivityViewModel.application, productCode, purchaseTokenValue, billingInfo, orderId, signature)
        // A non-null response whose status is anything other than "failed" counts as success. A
        // null response and a "failed" one both go to the else branch and leave orderLiveData
        // unchanged.
        if (responseObj != null && (responseObj as ResultCreateGoogleOrder).status != "failed") {
            // Uses setValue, so sendOrderToBackend has to be called from the main thread.
            this.orderLiveData.value = responseObj

        } else {
            appLogger.logError(
                application,
                MainActivityViewModel::class.java,
                "sendOrderToBackend: Response from backend is null"
            )
        }
    }
}
