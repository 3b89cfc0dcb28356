package com.melnerio.ui

import android.Manifest
import android.content.Context
import android.view.View
import backend.BackendServer
import com.melnerio.model.RequestGeneral
import com.melnerio.retrofit.RetrofitApi
import com.melnerio.tools.AppMessagingService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The settings screen's switches, stored in the preferences and, for notifications, on the server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var backend: BackendServer
    private val context: Context = RuntimeEnvironment.getApplication()
    private val settings get() = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        backend = BackendServer.start(0)
        System.setProperty("api.base.url", backend.baseUrl())
        val request = RequestGeneral("authenticate", listOf("user@example.com", "secret"))
        val auth = RetrofitApi("Android/test").getApi(context).authenticate("mobile_api", "h", request).blockingFirst()
        settings.edit().putString("session_token", auth.sessionToken).putBoolean("has_pin", true)
            .putString("customer_id", auth.customerId).putString("notification_token", "fcm-1")
            .putBoolean("notifications_enabled", false).apply()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        backend.stop()
        System.clearProperty("api.base.url")
    }

    private fun runMainLooper() {
        repeat(30) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    /** Runs the main looper until the condition holds, for at most twenty seconds of real time. */
    private fun runMainLooperUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }

    @Test
    fun theSwitchesSaveNotificationsOnTheServerAndTheDialPadSound() {
        val screen = Robolectric.buildActivity(Settings::class.java).setup().get()
        assertFalse(screen.notificationSwitch.isChecked)

        // On: the server keeps the notification token; off: the server drops the token it knows.
        screen.notificationSwitch.performClick()
        runMainLooperUntil { settings.getBoolean("notifications_enabled", false) && screen.notificationSpinner.visibility == View.GONE }
        assertTrue(settings.getBoolean("notifications_enabled", false))
        assertTrue(screen.notificationSwitch.isChecked)
        screen.notificationSwitch.performClick()
        runMainLooperUntil { !settings.getBoolean("notifications_enabled", true) && screen.notificationSpinner.visibility == View.GONE }
        assertFalse(settings.getBoolean("notifications_enabled", true))
        assertFalse(screen.notificationSwitch.isChecked)

        assertTrue(screen.dialPadSoundSwitch.isChecked)
        screen.dialPadSoundSwitch.performClick()
        val off = screen.getString(com.melnerio.R.string.off)
        runMainLooperUntil { !settings.getBoolean("dial_pad_sound", true) && screen.dialPadSoundTV.text.toString() == off }
        assertFalse(settings.getBoolean("dial_pad_sound", true))
        assertEquals(off, screen.dialPadSoundTV.text.toString())
    }

    @Test
    fun aChangeTheServerRefusesPutsTheSwitchBack() {
        // The server has never seen this token, so it refuses to unsubscribe it.
        settings.edit().putBoolean("notifications_enabled", true).apply()
        val screen = Robolectric.buildActivity(Settings::class.java).setup().get()
        assertTrue(screen.notificationSwitch.isChecked)

        screen.notificationSwitch.performClick()
        runMainLooperUntil { screen.notificationSwitch.isChecked }
        assertTrue(settings.getBoolean("notifications_enabled", false))
        assertTrue(screen.notificationSwitch.isChecked)
        assertEquals(View.GONE, screen.notificationSpinner.visibility)
    }

    @Test
    fun aTokenFromTheMessagingServiceReachesTheServerAndTheSwitchThenTurnsNotificationsOn() {
        // A fresh install has no token yet: without one the switch could only spin.
        settings.edit().remove("notification_token").apply()
        Robolectric.buildService(AppMessagingService::class.java).create().get().onNewToken("fcm-2")
        runMainLooperUntil { settings.getBoolean("notifications_enabled", false) }
        assertEquals("fcm-2", settings.getString("notification_token", null))
        val screen = Robolectric.buildActivity(Settings::class.java).setup().get()
        assertTrue(screen.notificationSwitch.isChecked)

        // The server knows the token, so it takes notifications off, and on again.
        screen.notificationSwitch.performClick()
        runMainLooperUntil { !screen.notificationSwitch.isChecked && screen.notificationSpinner.visibility == View.GONE }
        assertFalse(settings.getBoolean("notifications_enabled", true))
        screen.notificationSwitch.performClick()
        runMainLooperUntil { screen.notificationSwitch.isChecked && screen.notificationSpinner.visibility == View.GONE }
        assertTrue(settings.getBoolean("notifications_enabled", false))
        assertTrue(screen.notificationSwitch.isChecked)
    }
}
