/*
 * Declares the server's endpoints as Retrofit calls that RetrofitApi turns into an implementation
 * and RxJava2 Observables, so nothing is sent until the Observable is subscribed. POST methods
 * send their RequestGeneral as a JSON body. GET methods put their arguments in the query string.
 * Because RetrofitApi fails any non-success status with an IOException whose message is the status
 * code, each Observable errors with that code rather than emitting a body. Responses are decoded
 * by Gson, with custom deserializers for five of the result types.
 */
package com.melnerio.retrofit

import com.melnerio.model.AuthenticationInfo
import com.melnerio.model.CurrencyClass
import com.melnerio.model.MoreMenuClass
import com.melnerio.model.ProvisioningInfo
import com.melnerio.model.RequestGeneral
import com.melnerio.model.ResultAddPinlessNumber
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.model.ResultCustomMessages
import com.melnerio.model.ResultCustomerSubscriptions
import com.melnerio.model.ResultForgotPassword
import com.melnerio.model.ResultGenerateOneTimePassword
import com.melnerio.model.ResultGetAllCountryCodes
import com.melnerio.model.ResultGetOfflineCallingCountries
import com.melnerio.model.ResultGetOrderStatus
import com.melnerio.model.ResultGetPinlessNumbers
import com.melnerio.model.ResultGetRatesForNumbers
import com.melnerio.model.ResultNotificationToken
import com.melnerio.model.ResultSendSms
import com.melnerio.model.ResultSubscriptionsAndOrders
import com.melnerio.model.SpeedDialClass
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The app's server. Every call goes to "{api}/{method}", api being "mobile_api" or
 * "mobile_api_sandbox" (ApiCalls.getApiName). Most send a RequestGeneral of the method name and its
 * parameters; header is the request header from SessionHelper.
 */
interface InterfaceAPI {

    /**
     * The AuthenticationInfo reply is parsed by AuthenticateDeserializer, which RetrofitApi
     * registers, not by Gson's default field mapping.
     */
    @POST("{api}/authenticate")
    fun authenticate(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<AuthenticationInfo>

    /**
     * Returns the same AuthenticationInfo type as authenticate, so it goes through the same
     * deserializer.
     */
    @POST("{api}/createAccount")
    fun createAccount(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<AuthenticationInfo>

    /**
     * Sends form fields instead of a RequestGeneral and takes no header parameter, so
     * InterceptorForHeaders supplies the User-Agent.
     */
    @FormUrlEncoded
    @POST("{api}/resetPassword")
    fun resetPassword(@Path("api") api: String, @Field("store_id") storeId: String, @Field("email") email: String, @Field("mobile") mobile: String): Observable<ResultForgotPassword>

    @POST("{api}/generateOneTimePassword")
    fun generateOneTimePassword(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<ResultGenerateOneTimePassword>

    /**
     * The header comes before api here, unlike most POST calls; both are Strings, so swapped
     * arguments still compile. A null sessionToken drops the query parameter, and a 500 status
     * arrives as an IOException with message "500".
     */
    @GET("{api}/getProvisioning")
    fun getProvisioning(@Header("User-Agent") header: String, @Path("api") api: String, @Query("session_token") sessionToken: String?): Observable<ProvisioningInfo>

    /**
     * The body must be a JSON array; each element is decoded as a SpeedDialClass.
     */
    @POST("{api}/getSpeedDials")
    fun getSpeedDials(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<Array<SpeedDialClass>>

    /**
     * Has no header parameter, so the interceptor's User-Agent is used; the reply body must be a
     * JSON boolean.
     */
    @POST("{api}/setSpeedDial")
    fun setSpeedDial(@Path("api") api: String, @Body request: RequestGeneral): Observable<Boolean>

    /**
     * ResultGetRatesForNumbers is decoded by GetRatesForNumberDeserializer.
     */
    @POST("{api}/getRatesForNumbers")
    fun getRatesForNumbers(@Path("api") api: String, @Body request: RequestGeneral): Observable<ResultGetRatesForNumbers>

    /**
     * The header comes first, as in the GET calls, not second as in the other POST calls.
     */
    @POST("{api}/sendSms")
    fun sendSms(@Header("User-Agent") header: String, @Path("api") api: String, @Body request: RequestGeneral): Observable<ResultSendSms>

    /**
     * Returns an array of the same type that sendSms returns for a single message.
     */
    @POST("{api}/checkSmsStatus")
    fun checkSmsStatus(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<Array<ResultSendSms>>

    /**
     * The pinless add, delete and forward calls all reply with ResultAddPinlessNumber.
     */
    @POST("{api}/addPinlessNumber")
    fun addPinlessNumber(@Path("api") api: String, @Body request: RequestGeneral): Observable<ResultAddPinlessNumber>

    @POST("{api}/deletePinlessNumber")
    fun deletePinlessNumber(@Path("api") api: String, @Body request: RequestGeneral): Observable<ResultAddPinlessNumber>

    /**
     * A null sessionToken leaves session_token out of the URL.
     */
    @GET("{api}/getPinlessNumbers")
    fun getPinlessNumbers(@Path("api") api: String, @Query("session_token") sessionToken: String?): Observable<ResultGetPinlessNumbers>

    @POST("{api}/setAccessNumberForward")
    fun setAccessNumberForward(@Path("api") api: String, @Body request: RequestGeneral): Observable<ResultAddPinlessNumber>

    @GET("{api}/getOfflineCallingCountries")
    fun getOfflineCallingCountries(@Path("api") api: String, @Query("session_token") sessionToken: String?): Observable<ResultGetOfflineCallingCountries>

    /**
     * Keyed by store_id rather than a session token.
     */
    @GET("{api}/getCurrencies")
    fun getCurrencies(@Path("api") api: String, @Query("store_id") storeId: String): Observable<Array<CurrencyClass>>

    /**
     * ResultGetAllCountryCodes is decoded by GetAllCountryCodesDeserializer.
     */
    @GET("{api}/getAllCountryCodes")
    fun getAllCountryCodes(@Path("api") api: String, @Header("User-Agent") header: String): Observable<ResultGetAllCountryCodes>

    /**
     * The header comes before api, as in the other session GET calls.
     */
    @GET("{api}/getMorePages")
    fun getMorePages(@Header("User-Agent") header: String, @Path("api") api: String, @Query("session_token") sessionToken: String?): Observable<Array<MoreMenuClass>>

    /**
     * ResultCustomerSubscriptions is decoded by CustomerSubscriptionsDeserializer.
     */
    @GET("{api}/getCustomerSubscriptions")
    fun getCustomerSubscriptions(@Header("User-Agent") header: String, @Path("api") api: String, @Query("session_token") sessionToken: String?): Observable<ResultCustomerSubscriptions>

    /**
     * ResultCustomMessages is decoded by CustomMessagesDeserializer.
     */
    @GET("{api}/getCustomMessages")
    fun getCustomMessages(@Header("User-Agent") header: String, @Path("api") api: String, @Query("session_token") sessionToken: String?): Observable<ResultCustomMessages>

    @POST("{api}/getSubscriptionsAndOrders")
    fun getSubscriptionsAndOrders(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<ResultSubscriptionsAndOrders>

    @POST("{api}/createGoogleOrder")
    fun createGoogleOrder(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<ResultCreateGoogleOrder>

    @POST("{api}/getOrderStatus")
    fun getOrderStatus(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<ResultGetOrderStatus>

    /**
     * The save, refresh, unsubscribe and log notification calls all reply with
     * ResultNotificationToken.
     */
    @POST("{api}/saveNotificationToken")
    fun saveNotificationToken(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<ResultNotificationToken>

    @POST("{api}/refreshNotificationToken")
    fun refreshNotificationToken(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<ResultNotificationToken>

    @POST("{api}/unsubscribeNotificationToken")
    fun unsubscribeNotificationToken(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<ResultNotificationToken>

    @POST("{api}/logNotificationEvent")
    fun logNotificationEvent(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<ResultNotificationToken>

    /**
     * The reply body must be a JSON boolean.
     */
    @POST("{api}/saveDebugLog")
    fun saveDebugLog(@Path("api") api: String, @Header("User-Agent") header: String, @Body request: RequestGeneral): Observable<Boolean>
}
