/*
 * Drives the Settings screen against the local server with a session logged in by the base class.
 * setUp stores a notification token with notifications off and grants RECORD_AUDIO before each
 * test builds the screen. The notification switch round-trips to the server: the tests wait until
 * both the stored notifications_enabled flag and a hidden spinner show that the request has ended.
 * One test checks that a refused change puts the switch back, and one that a token from
 * AppMessagingService.onNewToken turns notifications on by itself. The dial pad sound switch is
 * checked only against the preferences and its label.
 */
package com.melnerio.ui

import android.Manifest
import android.content.Context
import android.view.View
import com.melnerio.tools.AppMessagingService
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

/** The settings screen's switches, stored in the preferences and, for notifications, on the server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : ServerScreenTest(user = "user@example.com") {
    /**
     * A getter over the same settings file that holds the session token, read fresh on each use.
     */
    private val settings get() = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // Written before any screen is built, so Settings reads a known token and the switch
        // starts off.
        settings.edit().putString("notification_token", "fcm-1").putBoolean("notifications_enabled", false).apply()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @Test
    fun theSwitchesSaveNotificationsOnTheServerAndTheDialPadSound() {
        val screen = Robolectric.buildActivity(Settings::class.java).setup().get()
        assertFalse(screen.notificationSwitch.isChecked)

        // On: the server keeps the notification token; off: the server drops the token it knows.
        screen.notificationSwitch.performClick()
        // Waiting on both the flag and the hidden spinner means the asserts run only after the
        // request has finished.
        runMainLooperUntil { settings.getBoolean("notifications_enabled", false) && screen.notificationSpinner.visibility == View.GONE }
        assertTrue(settings.getBoolean("notifications_enabled", false))
        assertTrue(screen.notificationSwitch.isChecked)
        screen.notificationSwitch.performClick()
        runMainLooperUntil { !settings.getBoolean("notifications_enabled", true) && screen.notificationSpinner.visibility == View.GONE }
        assertFalse(settings.getBoolean("notifications_enabled", true))
        assertFalse(screen.notificationSwitch.isChecked)

        // With nothing stored, the dial pad sound switch starts checked.
        assertTrue(screen.dialPadSoundSwitch.isChecked)
        screen.dialPadSoundSwitch.performClick()
        val off = screen.getString(com.melnerio.R.string.off)
        // The label is compared with the off string resource rather than with literal text.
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
        // The click first turns the switch off; the server's refusal turns it back on, which is
        // what the wait looks for.
        runMainLooperUntil { screen.notificationSwitch.isChecked }
        assertTrue(settings.getBoolean("notifications_enabled", false))
        assertTrue(screen.notificationSwitch.isChecked)
        // The spinner is hidden again after the refusal.
        assertEquals(View.GONE, screen.notificationSpinner.visibility)
    }

    @Test
    fun aTokenFromTheMessagingServiceReachesTheServerAndTheSwitchThenTurnsNotificationsOn() {
        // A fresh install has no token yet: without one the switch could only spin.
        settings.edit().remove("notification_token").apply()
        // onNewToken stores fcm-2 and sends it to the server; notifications_enabled turns true
        // only after that round trip, hence the wait.
        Robolectric.buildService(AppMessagingService::class.java).create().get().onNewToken("fcm-2")
        runMainLooperUntil { settings.getBoolean("notifications_enabled", false) }
        assertEquals("fcm-2", settings.getString("notification_token", null))
        val screen = Robolectric.buildActivity(Settings::class.java).setup().get()
        assertTrue(screen.notificationSwitch.isChecked)

        // The server knows the token, so it takes notifications off, and on again.
        screen.notificationSwitch.performClick()
        // The server now knows the token, so switching off succeeds, unlike in the previous test.
        runMainLooperUntil { !screen.notificationSwitch.isChecked && screen.notificationSpinner.visibility == View.GONE }
        assertFalse(settings.getBoolean("notifications_enabled", true))
        screen.notificationSwitch.performClick()
        runMainLooperUntil { screen.notificationSwitch.isChecked && screen.notificationSpinner.visibility == View.GONE }
        assertTrue(settings.getBoolean("notifications_enabled", false))
        assertTrue(screen.notificationSwitch.isChecked)
    }
}
