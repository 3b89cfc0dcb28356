package com.melnerio.ui

import android.content.Context
import backend.BackendServer
import com.melnerio.model.RequestGeneral
import com.melnerio.retrofit.RetrofitApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The app from its launcher screen, against the stand-in server on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private lateinit var backend: BackendServer
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        backend = BackendServer.start(0)
        System.setProperty("api.base.url", backend.baseUrl())
    }

    @After
    fun stopServer() {
        backend.stop()
        System.clearProperty("api.base.url")
    }

    /** Runs the main looper for three seconds, giving the server requests on other threads time to answer. */
    private fun runMainLooper() {
        repeat(30) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    @Test
    fun withoutASessionTheSplashOpensTheStartScreen() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        runMainLooper()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(StartUp::class.java.name, next.component!!.className)
        Robolectric.buildActivity(StartUp::class.java, next).setup()
    }

    @Test
    fun aLoggedInUserIsProvisionedAndRegistersTheSipAccount() {
        val request = RequestGeneral("authenticate", listOf("user@example.com", "secret"))
        val auth = RetrofitApi("Android/test").getApi(context).authenticate("mobile_api", "h", request).blockingFirst()
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("session_token", auth.sessionToken)
            .putBoolean("has_pin", true).putString("customer_id", auth.customerId).apply()

        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        runMainLooper()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        runMainLooper()
        assertEquals(1, MainActivity.registrationStatus)
    }
}
