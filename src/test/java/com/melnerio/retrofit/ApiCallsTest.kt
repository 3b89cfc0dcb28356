/*
 * Drives ApiCalls, taken from the app's dependency graph, against a BackendServer that each test
 * starts and whose address it passes through the api.base.url system property. Every answer
 * ApiCalls posts to the static handler of OfflineCallingConfirmation, AddNewPinless or
 * MainActivity reaches one shared handler, which records its what and obj in answers. nextAnswer
 * then pumps the main looper until a new entry appears. Tests that need a session first log in
 * through the Retrofit API and store the returned token in preferences, as the app's login does.
 */
package com.melnerio.retrofit

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import backend.BackendServer
import com.melnerio.model.DebugLog
import com.melnerio.model.RequestGeneral
import com.melnerio.model.ResultAddPinlessNumber
import com.melnerio.tools.BaseClass
import com.melnerio.ui.AddNewPinless
import com.melnerio.ui.MainActivity
import com.melnerio.ui.OfflineCallingConfirmation
import di.AppComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/**
 * ApiCalls as the DI graph provides it, against the stand-in server: its outcomes reach the
 * waiting screens' static handlers (what, obj), shared preferences or the kept log.
 */
@RunWith(RobolectricTestRunner::class)
class ApiCallsTest {
    private lateinit var backend: BackendServer
    /**
     * The Robolectric application is cast to BaseClass, so the cast fails if the manifest names
     * another application class.
     */
    private val context = RuntimeEnvironment.getApplication() as BaseClass
    private val component get() = context.generatedComponent() as AppComponent
    /**
     * Lazy, so the provider is first asked inside a test, after startServer has set the base URL
     * property.
     */
    private val apiCalls: ApiCalls by lazy { component.apiCallsProvider.get() }
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).get() }
    private val pinlessScreen: AddNewPinless by lazy { Robolectric.buildActivity(AddNewPinless::class.java).get() }
    /**
     * Every (what, obj) pair the shared handler receives, in arrival order; it is never cleared
     * within a test, so nextAnswer indexes past earlier answers.
     */
    private val answers = mutableListOf<Pair<Int, Any?>>()

    @Before
    fun startServer() {
        // Port 0 lets the server take a free port; baseUrl reports the one it chose.
        backend = BackendServer.start(0)
        System.setProperty("api.base.url", backend.baseUrl())
        // BaseClass.token is static, so it is cleared to keep a session from an earlier test from
        // carrying over.
        BaseClass.token = null
        // One handler serves all three screens, so the tests tell answers apart only by what;
        // returning true marks each message handled.
        val handler = Handler(Looper.getMainLooper()) { answers.add(it.what to it.obj); true }
        OfflineCallingConfirmation.handler = handler
        AddNewPinless.handler = handler
        MainActivity.handler = handler
    }

    @After
    fun stopServer() {
        // The handlers are static fields, so they are cleared here; otherwise later tests would
        // post into this test's list.
        OfflineCallingConfirmation.handler = null
        AddNewPinless.handler = null
        MainActivity.handler = null
        backend.stop()
        System.clearProperty("api.base.url")
    }

    private fun storeSession(token: String) {
        // The apply call updates the in-memory preferences at once, so code that reads them next
        // sees the session and has_pin set to true.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("session_token", token)
            .putBoolean("has_pin", true).apply()
    }

    private fun logIn() {
        val request = RequestGeneral("authenticate", listOf("user@example.com", "secret"))
        // blockingFirst waits for the first emission of the Rx stream, and the !! fails the test
        // if the server's answer carries no session token.
        storeSession(component.retrofitApiProvider.get().getApi(context).authenticate("mobile_api", "h", request).blockingFirst().sessionToken!!)
    }

    /** Runs the main looper until the screens' handlers have received the next answer; returns it. */
    private fun nextAnswer(): Pair<Int, Any?> {
        // Index of the answer to wait for; any answer already recorded is skipped.
        val count = answers.size
        // 500 rounds with a 20 ms sleep give the request on its background thread about ten
        // seconds to post its answer.
        repeat(500) {
            // Running the main looper delivers whatever answers have been posted so far to the
            // shared handler.
            ShadowLooper.idleMainLooper()
            if (answers.size > count) return answers[count]
            Thread.sleep(20)
        }
        throw AssertionError("no answer from the server")
    }

    @Test
    fun offlineForwardAndPinlessNumbersAnswerTheirScreens() {
        logIn()
        apiCalls.setAccessNumberForward(activity, "40712345678", "Android/test")
        val forward = nextAnswer()
        // Offline forwarding answers with what 3 and a ResultAddPinlessNumber whose validityHours
        // the server set to 24.
        assertEquals(3, forward.first)
        assertEquals(24, (forward.second as ResultAddPinlessNumber).validityHours)
        // The number "999" is refused: the answer still arrives as a ResultAddPinlessNumber, with
        // status "failed".
        apiCalls.setAccessNumberForward(activity, "999", "Android/test")
        assertEquals("failed", (nextAnswer().second as ResultAddPinlessNumber).status)

        apiCalls.addPinlessNumber(pinlessScreen, "15550100")
        val added = nextAnswer()
        // Adding a pinless number answers with what 1 and the server's whole list, here only the
        // one number.
        assertEquals(1, added.first)
        assertEquals(listOf("15550100"), (added.second as ResultAddPinlessNumber).pinlessNumbers!!.toList())
        apiCalls.addPinlessNumber(pinlessScreen, "15550100")
        // The same number a second time gives error "already_added", so the server keeps added
        // numbers across calls within one test.
        assertEquals("already_added", (nextAnswer().second as ResultAddPinlessNumber).error)
    }

    @Test
    fun theSipLogIsSaved() {
        apiCalls.saveDebugLog(DebugLog("pjsip log", 1), context)
        // saveDebugLog reports its outcome in the "logCat" preferences, so the loop polls
        // logCat_message instead of the handlers.
        val log = context.getSharedPreferences("logCat", Context.MODE_PRIVATE)
        repeat(500) {
            ShadowLooper.idleMainLooper()
            if (log.getString("logCat_message", "")!!.contains("PJSIP debugLog saved.")) return
            Thread.sleep(20)
        }
        // On timeout the failure message is whatever the log holds, which shows how the save went
        // instead.
        throw AssertionError(log.getString("logCat_message", ""))
    }

    @Test
    fun anExpiredSessionIsReportedToTheWaitingScreen() {
        // The server's HTTP 500 for an unknown session reaches the screen as "session_expired".
        apiCalls.getProvisioning(0, context, "gone")
        assertEquals(1 to "session_expired", nextAnswer())
    }

    @Test
    fun withoutNetworkTheScreensAreToldOfTheFailure() {
        // A server started and then stopped leaves an address where nothing listens, so each
        // request fails to connect.
        val closed = BackendServer.start(0)
        closed.stop()
        // Before the graph's client makes its first request, so that it is built on a closed port.
        System.setProperty("api.base.url", closed.baseUrl())
        // A session is stored so that the calls are attempted and reach the network rather than
        // stopping for lack of a token.
        storeSession("t")
        apiCalls.getProvisioning(0, context, "t")
        // A connection failure reaches the provisioning screen as what 1 with "unsuccessful",
        // while forwarding (what 3) and pinless numbers (what 1) get a null obj.
        assertEquals(1 to "unsuccessful", nextAnswer())
        apiCalls.setAccessNumberForward(activity, "40712345678", "Android/test")
        assertEquals(3 to null, nextAnswer())
        apiCalls.addPinlessNumber(pinlessScreen, "15550100")
        assertEquals(1 to null, nextAnswer())
    }
}
