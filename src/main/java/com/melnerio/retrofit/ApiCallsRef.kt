package com.melnerio.retrofit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melnerio.R
import com.google.gson.Gson
import com.melnerio.model.BillingInfo
import com.melnerio.model.CustomMessageClass
import com.melnerio.model.MoreMenuClass
import com.melnerio.model.NotificationData
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.model.ProvisioningInfo
import com.melnerio.model.RequestGeneral
import com.melnerio.model.ResultAddPinlessNumber
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.model.ResultGetOrderStatus
import com.melnerio.model.ResultNotificationToken
import com.melnerio.model.ResultSendSms
import com.melnerio.model.ResultSubscriptionsAndOrders
import com.melnerio.model.SpeedDialClass
import com.melnerio.model.Subscription
import com.melnerio.tools.BaseClass
import io.reactivex.Observable
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import java.util.TimeZone

/**
 * The server client of the view models, tasks and screens: suspend functions and Flows over
 * InterfaceAPI. A call that needs the stored session token sends nothing without one and returns
 * null. A failed request ends a Flow with its error, and makes a suspend function return null.
 */
class ApiCallsRef(private val context: Context, private val retrofitApi: RetrofitApi) {

    private fun apiName(context: Context): String {
        val sandbox = context.getSharedPreferences("api_preferences", Context.MODE_PRIVATE).getBoolean("sandbox", false)
        return if (sandbox) "mobile_api_sandbox" else "mobile_api"
    }

    private fun sessionToken(context: Context): String? =
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("session_token", "")?.ifEmpty { null }

    private suspend fun <T : Any> call(observable: Observable<T>): T = withContext(Dispatchers.IO) {
        val result = observable.materialize().blockingFirst()
        result.error?.let { throw it }
        result.value!!
    }

    private suspend fun <T : Any> callOrNull(observable: Observable<T>): T? =
        try {
            call(observable)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.logError(context, ApiCallsRef::class.java, "Request failed: ${e.message}")
            null
        }

    /** Sends an order for a Play purchase; null without a session or a response. */
    suspend fun createGoogleOrder(
        context: Context,
        productId: String?,
        purchaseToken: String?,
        billingInfo: BillingInfo?,
        orderId: String?,
        signature: String?
    ): ResultCreateGoogleOrder? {
        val sessionToken = sessionToken(context) ?: return null
        val params = arrayListOf(sessionToken, productId, purchaseToken, billingInfo, orderId, signature)
        return callOrNull(retrofitApi.getApi(context).createGoogleOrder(apiName(context), retrofitApi.header, RequestGeneral("createGoogleOrder", params)))
    }

    fun getOrderStatus(context: Context, sessionToken: String, orderId: String?): Flow<ResultGetOrderStatus> = flow {
        val params = arrayListOf(sessionToken, orderId)
        emit(call(retrofitApi.getApi(context).getOrderStatus(apiName(context), retrofitApi.header, RequestGeneral("getOrderStatus", params))))
    }

    /** The customer's state: whether a PIN is there, a pending order, and the buttons to offer. */
    fun fetchSubscriptionsAndOrders(context: Context, sessionToken: String): Flow<ResultSubscriptionsAndOrders?> = flow {
        val request = RequestGeneral("getSubscriptionsAndOrders", arrayListOf(sessionToken))
        emit(call(retrofitApi.getApi(context).getSubscriptionsAndOrders(apiName(context), retrofitApi.header, request)))
    }

    /** The account's pinless numbers, in the form the add-pinless handler takes. */
    fun requestToken(context: Context, sessionToken: String): Flow<ResultAddPinlessNumber> = flow {
        val result = call(retrofitApi.getApi(context).getPinlessNumbers(apiName(context), sessionToken))
        emit(ResultAddPinlessNumber(result.numbers).apply {
            status = result.status
            message = result.message
        })
    }

    /** Deletes one of the account's pinless numbers; the answer holds the numbers left. */
    fun deletePinlessNumber(context: Context, number: String): Flow<ResultAddPinlessNumber>? {
        val sessionToken = sessionToken(context) ?: return null
        val request = RequestGeneral("deletePinlessNumber", arrayListOf(sessionToken, number))
        return flow { emit(call(retrofitApi.getApi(context).deletePinlessNumber(apiName(context), request))) }
    }

    fun sendSms(number: String, text: String, activity: Activity): Flow<ResultSendSms>? {
        val sessionToken = sessionToken(activity) ?: return null
        val request = RequestGeneral("sendSms", arrayListOf(sessionToken, number, text))
        return flow { emit(call(retrofitApi.getApi(activity).sendSms(retrofitApi.header, apiName(activity), request))) }
    }

    /** The server's status of each SMS by its server id (checkSmsStatus). */
    fun sendSms(smsIds: List<Long>, activity: Activity): Flow<Array<ResultSendSms>?>? {
        val sessionToken = sessionToken(activity) ?: return null
        val request = RequestGeneral("checkSmsStatus", arrayListOf(sessionToken, smsIds))
        return flow { emit(call(retrofitApi.getApi(activity).checkSmsStatus(apiName(activity), retrofitApi.header, request))) }
    }

    /**
     * Registers the stored notification token with the server (type true) or removes it (false);
     * null when no token is stored.
     */
    fun subscribeNotificationToken(type: Boolean, context: Context): Flow<ResultNotificationToken?>? {
        val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val notificationToken = settings.getString("notification_token", "")?.ifEmpty { null } ?: return null
        val storeId = context.getString(R.string.googleStoreId)
        val sessionToken = settings.getString("session_token", "")
        val api = retrofitApi.getApi(context)
        return flow {
            if (type) {
                val params = arrayListOf(storeId, notificationToken, sessionToken, settings.getString("old_session_token", ""),
                    TimeZone.getDefault().id, context.getString(R.string.def_store_name))
                emit(call(api.saveNotificationToken(apiName(context), retrofitApi.header, RequestGeneral("saveNotificationToken", params))))
            } else {
                val params = arrayListOf(storeId, notificationToken, sessionToken)
                emit(call(api.unsubscribeNotificationToken(apiName(context), retrofitApi.header, RequestGeneral("unsubscribeNotificationToken", params))))
            }
        }
    }

    /** Stores the speed dial on the server: the server's Boolean, or null without a session or a response. */
    suspend fun setSpeedDial(speedDial: SpeedDialClass, context: Context): Boolean? {
        val sessionToken = sessionToken(context) ?: return null
        val params = arrayListOf(sessionToken, speedDial.position, speedDial.number, speedDial.name)
        return callOrNull(retrofitApi.getApi(context).setSpeedDial(apiName(context), RequestGeneral("setSpeedDial", params)))
    }

    /** The account's speed dials with their rates (country, access number, call rate). */
    suspend fun getSpeedDials(context: Context): Array<SpeedDialClass>? {
        val sessionToken = sessionToken(context) ?: return null
        val request = RequestGeneral("getSpeedDials", arrayListOf(sessionToken))
        return callOrNull(retrofitApi.getApi(context).getSpeedDials(apiName(context), retrofitApi.header, request))
    }

    suspend fun getSpeedDialList(context: Context): List<SpeedDialClass>? = getSpeedDials(context)?.toList()

    /** The account's SIP credentials; null without a token. A failed request throws its error, "500" for an expired session. */
    suspend fun getProvisioning(context: Context, sessionToken: String?): ProvisioningInfo? {
        sessionToken ?: return null
        return call(retrofitApi.getApi(context).getProvisioning(retrofitApi.header, apiName(context), sessionToken))
    }

    suspend fun getCustomerSubscriptions(context: Context, sessionToken: String?): Array<Subscription>? {
        sessionToken ?: return null
        return callOrNull(retrofitApi.getApi(context).getCustomerSubscriptions(retrofitApi.header, apiName(context), sessionToken))?.subscriptions
    }

    suspend fun getMorePages(context: Context, sessionToken: String?): Array<MoreMenuClass>? {
        sessionToken ?: return null
        return callOrNull(retrofitApi.getApi(context).getMorePages(retrofitApi.header, apiName(context), sessionToken))
    }

    /** The server's messages, kept in prefs custom_messages for the main screen to show at its next start. */
    suspend fun getCustomMessages(context: Context, sessionToken: String): Array<CustomMessageClass>? {
        val messages = callOrNull(retrofitApi.getApi(context).getCustomMessages(retrofitApi.header, apiName(context), sessionToken))?.messages
            ?: return null
        context.getSharedPreferences("custom_messages", Context.MODE_PRIVATE).edit()
            .putString("custom_messages", Gson().toJson(messages)).apply()
        return messages
    }

    /**
     * The countries offered for offline calling, kept as ApiCalls keeps them (prefs
     * offline_calling/available_countries); null without a session or a response.
     */
    suspend fun getOfflineCallingCountries(context: Context): Array<OfflineCallingCountry>? {
        val sessionToken = sessionToken(context) ?: return null
        val countries = callOrNull(retrofitApi.getApi(context).getOfflineCallingCountries(apiName(context), sessionToken))?.countries
            ?: return null
        context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE).edit()
            .putString("available_countries", Gson().toJson(countries)).apply()
        return countries
    }

    /** A session token that a web page handed over replaces the stored one. */
    fun saveSessionToken(context: Context, sessionToken: String) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("session_token", sessionToken).apply()
    }

    /**
     * An intent opened from a notification carries its data as extras: it is kept in
     * BaseClass.pendingData until the main screen's session is ready (logNotificationEvent).
     */
    fun handleIntent(activity: Activity, intent: Intent) {
        val uuid = intent.getStringExtra("uuid") ?: return
        val data = NotificationData()
        data.event = "click"
        data.uuid = uuid
        data.scheduleId = intent.getStringExtra("scheduleId")
        data.messageId = intent.getStringExtra("messageId")
        data.data = intent.getStringExtra("data")
        BaseClass.pendingData = data
    }

    /** Logs a notification event with the server. */
    suspend fun logNotificationEvent(context: Context, data: NotificationData) {
        val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        val params = arrayListOf(data, context.getString(R.string.googleStoreId),
            settings.getString("notification_token", ""), settings.getString("session_token", ""))
        callOrNull(retrofitApi.getApi(context).logNotificationEvent(apiName(context), retrofitApi.header, RequestGeneral("logNotificationEvent", params)))
    }

    /**
     * Records a failed request with Crashlytics and as the analytics event the app logs for every
     * failed request ("login_failure", as ApiCalls.reportLoginFailure).
     */
    fun reportError(context: Context, methodName: String, message: String) {
        FirebaseCrashlytics.getInstance().recordException(Exception("$methodName request failed: $message"))
        val params = Bundle()
        params.putString("login_error", "login_fail")
        FirebaseAnalytics.getInstance(context).logEvent("login_failure", params)
    }

    fun reportError(methodName: String, error: Throwable?) {
        reportError(context, methodName, error?.message.toString())
    }

    fun logError(context: Context, methodName: String, message: String) {
        AppLogger.logError(context, ApiCallsRef::class.java, "$methodName: $message")
    }
}
