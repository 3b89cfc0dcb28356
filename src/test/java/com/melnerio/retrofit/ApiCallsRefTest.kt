/*
 * Exercises ApiCallsRef and RetrofitApi from the application's DI graph against a BackendServer.
 * The server starts on a free port before each test and stops after it. Most tests first log in
 * through the raw API and save the session token in the settings preferences. They then call
 * ApiCallsRef and read the first value of the returned flow. The cases cover login answers, SMS
 * and its status check, speed dial, Google orders, pinless numbers, notification tokens,
 * provisioning, stored offline countries and custom messages, main-screen data, unknown sessions,
 * an unreachable server and a missing session.
 */
package com.melnerio.retrofit

import android.app.Activity
import android.content.Context
import backend.BackendServer
import com.google.gson.Gson
import com.melnerio.model.CustomMessageClass
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.model.RequestAddPinlessNumber
import com.melnerio.model.RequestGeneral
import com.melnerio.model.SpeedDialClass
import com.melnerio.tools.BaseClass
import di.AppComponent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException

/**
 * ApiCallsRef as the DI graph provides it, against the stand-in server of stubs/backend on a free
 * loopback port. Each test has its own application, so its own graph, whose RetrofitApi reads
 * api.base.url at its first request.
 */
@RunWith(RobolectricTestRunner::class)
class ApiCallsRefTest {

    private lateinit var backend: BackendServer
    private lateinit var retrofitApi: RetrofitApi
    private lateinit var apiCalls: ApiCallsRef
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * lazy, so the activity is only built by tests that pass one.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).get() }

    @Before
    fun startServer() {
        backend = BackendServer.start(0)
        // Set before the graph's RetrofitApi is fetched, and so before its first request.
        System.setProperty("api.base.url", backend.baseUrl())
        val component = (context as BaseClass).generatedComponent() as AppComponent
        retrofitApi = component.retrofitApiProvider.get()
        apiCalls = component.apiCallsRefProvider.get()
    }

    @After
    fun stopServer() {
        backend.stop()
        System.clearProperty("api.base.url")
    }

    /**
     * Logs in with password secret through the raw API and saves the token in settings, where
     * ApiCallsRef finds the session; the token is also returned for calls that take it.
     */
    private fun logIn(user: String): String {
        val request = RequestGeneral("authenticate", listOf(user, "secret"))
        val token = retrofitApi.getApi(context).authenticate("mobile_api", "h", request).blockingFirst().sessionToken!!
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("session_token", token).apply()
        return token
    }

    @Test
    fun authenticationAnswersEachStatus() {
        val api = retrofitApi.getApi(context)
        fun login(user: String, password: String) =
            api.authenticate("mobile_api", "h", RequestGeneral("authenticate", listOf(user, password))).blockingFirst()
        // A plain account answers with its SIP account.
        assertEquals("sip101", login("user@example.com", "secret").provisioningInfo!!.username)
        // The nopin account answers with a list of two buttons.
        assertEquals(2, login("nopin@example.com", "secret").buttons!!.size)
        // A number with several lines answers with their aliases and numbers.
        val lines = login("15550199", "secret").numberAliases!!
        assertEquals(listOf("Home", "Office"), lines.map { it.alias })
        // MultipleLinesScreen logs in again with the chosen line's number.
        assertEquals("sip104", login(lines[1].number!!, "secret").provisioningInfo!!.username)
        // A wrong password still yields an answer, carrying errorMessage, not an exception.
        assertEquals("Wrong username or password", login("user@example.com", "wrong").errorMessage)
    }

    @Test
    fun sentSmsIsThenReportedByTheStatusCheck() = runBlocking {
        logIn("user@example.com")
        // The first value of the flow is the server's answer; its id is used for the status check.
        val sent = apiCalls.sendSms("447700900123", "hello", activity)!!.first()
        assertEquals("successful", sent.status)
        // The overload that takes a list of ids is the status check and answers one status per id.
        val statuses = apiCalls.sendSms(listOf(sent.id), activity)!!.first()!!
        assertEquals("delivered", statuses.single().status)
        // A number with letters is answered with status failed rather than an exception.
        assertEquals("failed", apiCalls.sendSms("abc", "hello", activity)!!.first().status)
    }

    @Test
    fun speedDialIsStoredAndComesBackWithItsRate() = runBlocking {
        logIn("user@example.com")
        // setSpeedDial answers true once the entry is stored.
        assertEquals(true, apiCalls.setSpeedDial(SpeedDialClass("2", "Ana", "40712345678"), context))
        // The list also holds entries with an empty number; the one just set is the only one that
        // has a number.
        val dial = apiCalls.getSpeedDialList(context)!!.single { it.number != "" }
        // The country and rate come back from the server, although neither was sent.
        assertEquals("RO", dial.countryCode)
        assertEquals("0.04", dial.callRate)
    }

    @Test
    fun orderTurnsTheCustomerIntoOneWithAPin() = runBlocking {
        val token = logIn("nopin@example.com")
        // Before any order, the customer without a PIN has type no_pin.
        assertEquals("no_pin", apiCalls.fetchSubscriptionsAndOrders(context, token).first()!!.type)
        val order = apiCalls.createGoogleOrder(context, "credit_5", "play-token-1", null, "GPA.1", "sig")!!
        assertEquals("successful", order.status)
        // The order status is looked up by the id that the create call returned.
        val status = apiCalls.getOrderStatus(context, token, order.orderId).first()
        assertEquals("5 credit", status.productName)
        assertEquals("has_pin", apiCalls.fetchSubscriptionsAndOrders(context, token).first()!!.type)
        // Repeating the same purchase token fails.
        assertEquals("failed", apiCalls.createGoogleOrder(context, "credit_5", "play-token-1", null, "GPA.1", "sig")!!.status)
    }

    @Test
    fun pinlessNumberAddedIsListedBySync() = runBlocking {
        val token = logIn("user@example.com")
        // Added through the raw API; its answer is not checked.
        val add = RequestGeneral("addPinlessNumber", RequestAddPinlessNumber(token, "15550100"))
        retrofitApi.getApi(context).addPinlessNumber("mobile_api", add).blockingFirst()
        // The answer to requestToken lists the pinless numbers, including the one just added.
        val result = apiCalls.requestToken(context, token).first()
        assertEquals("successful", result.status)
        assertEquals(listOf("15550100"), result.pinlessNumbers!!.toList())
    }

    @Test
    fun notificationTokenIsSubscribedThenRemoved() = runBlocking {
        // With no notification token stored, null comes back.
        assertNull(apiCalls.subscribeNotificationToken(true, context))
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("notification_token", "fcm-1").apply()
        assertEquals("successful", apiCalls.subscribeNotificationToken(true, context)!!.first()!!.status)
        assertEquals("successful", apiCalls.subscribeNotificationToken(false, context)!!.first()!!.status)
        // Removing a token that was already removed answers failed.
        assertEquals("failed", apiCalls.subscribeNotificationToken(false, context)!!.first()!!.status)
    }

    @Test
    fun provisioningOfAnExpiredSessionFailsWith500() = runBlocking {
        // As LoadProvisioning reads it: the SIP account, or the error "500" for "session_expired".
        assertEquals("sip101", apiCalls.getProvisioning(context, logIn("user@example.com"))!!.username)
        // The session token gone is unknown to the server; runCatching keeps the exception so its
        // message can be compared.
        assertEquals("500", runCatching { apiCalls.getProvisioning(context, "gone") }.exceptionOrNull()!!.message)
    }

    @Test
    fun offlineCountriesAndCustomMessagesAreKeptForTheirReaders() = runBlocking {
        val token = logIn("user@example.com")
        // The countries end up stored in offline_calling, and that stored copy is what gets read.
        apiCalls.getOfflineCallingCountries(context)
        val stored = context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE).getString("available_countries", null)
        assertTrue(Gson().fromJson(stored, Array<OfflineCallingCountry>::class.java).any { it.countryCode == "RO" })
        apiCalls.getCustomMessages(context, token)
        val messages = context.getSharedPreferences("custom_messages", Context.MODE_PRIVATE).getString("custom_messages", null)
        // Exactly one custom message is stored, and its id is welcome.
        assertEquals("welcome", Gson().fromJson(messages, Array<CustomMessageClass>::class.java).single().id)
    }

    @Test
    fun mainScreenGetsItsPagesAndSubscriptions() = runBlocking {
        // As LoadMorePages and LoadCustomerSubscriptions read them: null leaves the kept ones.
        val token = logIn("user@example.com")
        // Pages come back in the server's order, and the last one has type reviewPopUp.
        assertEquals("reviewPopUp", apiCalls.getMorePages(context, token)!!.last().type)
        assertEquals("Pay as you go", apiCalls.getCustomerSubscriptions(context, token)!!.single().name)
        // A customer without a PIN gets an empty list, not null.
        assertEquals(0, apiCalls.getCustomerSubscriptions(context, logIn("nopin@example.com"))!!.size)
        // An unknown session answers null.
        assertNull(apiCalls.getMorePages(context, "gone"))
    }

    @Test
    fun unknownSessionIsExpired() = runBlocking {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("session_token", "gone").apply()
        // For an unknown session the flow answers with status session_expired instead of failing.
        assertEquals("session_expired", apiCalls.getOrderStatus(context, "gone", "O1").first().status)
        // getSpeedDials answers null for an unknown session.
        assertNull(apiCalls.getSpeedDials(context))
        val error = runCatching { retrofitApi.getApi(context).getProvisioning("h", "mobile_api", "gone").blockingFirst() }
        // Through the raw API, the 500 arrives as the cause of the exception blockingFirst throws.
        assertEquals("500", error.exceptionOrNull()!!.cause!!.message)
    }

    @Test
    fun withoutNetworkFlowsFailAndCallsAnswerNull() = runBlocking {
        val closed = BackendServer.start(0)
        // Stopped at once, so nothing listens on its port.
        closed.stop()
        // Before the graph's client makes its first request, so that it is built on a closed port.
        System.setProperty("api.base.url", closed.baseUrl())
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("session_token", "t").apply()
        // createGoogleOrder answers null when the request cannot reach the server.
        assertNull(apiCalls.createGoogleOrder(context, "credit_5", "t", null, "o", "s"))
        val error = runCatching { apiCalls.sendSms("447700900123", "hello", activity)!!.first() }.exceptionOrNull()
        // sendSms instead lets the IOException out of its flow.
        assertTrue(error is IOException)
    }

    @Test
    fun withoutSessionNothingIsSent() = runBlocking {
        // With no session token stored, both calls answer null.
        assertNull(apiCalls.sendSms("447700900123", "hello", activity))
        assertNull(apiCalls.setSpeedDial(SpeedDialClass("2", "Ana", "40712345678"), context))
    }
}
