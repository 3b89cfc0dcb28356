package com.melnerio.ui

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import app.sip.SipController
import backend.BackendServer
import com.melnerio.model.AuthenticationInfo
import com.melnerio.model.RequestGeneral
import com.melnerio.retrofit.RetrofitApi
import com.melnerio.tools.BaseClass
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * A test against the stand-in server backend.BackendServer: each test starts its own on a free loopback port,
 * named to the app by the system property api.base.url, and stops it and clears the property after.
 */
abstract class ServerScreenTest(
    /** Whether each test starts without the AndroidViewModelFactory an earlier test left. */
    private val resetViewModelFactory: Boolean = false,
    /** Whether each test starts and ends without the SIP library and statics. */
    private val resetSip: Boolean = false,
    /** The seeded account logged in before each test, if any. */
    private val user: String? = null,
    /** What the sessions [logIn] stores say of the PIN. */
    private val hasPin: Boolean = true,
    /** At most this many rounds of [runMainLooperUntil]; without it, at most twenty seconds of real time. */
    private val looperRounds: Int? = null,
    /** The real time each round of [runMainLooperUntil] sleeps. */
    private val looperSleepMillis: Long = 20,
) {
    protected lateinit var backend: BackendServer
    protected val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // AndroidViewModelFactory keeps the first test's application in a static field; each test
        // starts its own application, whose view models must see it.
        if (resetViewModelFactory) ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        if (resetSip) resetSipStatics()
        backend = BackendServer.start(0)
        System.setProperty("api.base.url", backend.baseUrl())
        if (user != null) logIn(user)
    }

    @After
    fun stopServer() {
        if (resetSip) resetSipStatics()
        backend.stop()
        System.clearProperty("api.base.url")
    }

    /** The library and the SIP statics live as long as the process; each test starts and ends without them. */
    private fun resetSipStatics() {
        SipController.endpoint?.libDestroy()
        MainActivity.sipManager = null
        MainActivity.sipCallback = null
        MainActivity.sipService = null
        MainActivity.registrationStatus = 0
        BaseClass.provisioningInfo = null
    }

    /** Logs [email] in on the server and stores the session as the login screen does; the server's answer. */
    protected fun logIn(email: String = "user@example.com"): AuthenticationInfo {
        val request = RequestGeneral("authenticate", listOf(email, "secret"))
        val auth = RetrofitApi("Android/test").getApi(context).authenticate("mobile_api", "h", request).blockingFirst()
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("session_token", auth.sessionToken)
            .putBoolean("has_pin", hasPin).putString("customer_id", auth.customerId).apply()
        return auth
    }

    /** Runs the main looper for three seconds, giving the server requests on other threads time to answer. */
    protected fun runMainLooper() {
        repeat(30) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until [condition] holds, while the server answers on other threads; whether it held. */
    protected fun runMainLooperUntil(condition: () -> Boolean): Boolean {
        val deadline = if (looperRounds == null) System.currentTimeMillis() + 20_000 else Long.MAX_VALUE
        repeat(looperRounds ?: Int.MAX_VALUE) {
            if (condition()) return true
            if (System.currentTimeMillis() >= deadline) return false
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(looperSleepMillis)
        }
        return false
    }
}
