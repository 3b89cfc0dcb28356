/*
 * Starts SplashScreen with and without a stored session and checks which screen it opens next,
 * then builds that screen from the same intent. logIn and runMainLooper come from
 * ServerScreenTest.
 */
package com.melnerio.ui

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app from its launcher screen, against the stand-in server on a free loopback port. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest : ServerScreenTest() {
    @Test
    fun withoutASessionTheSplashOpensTheStartScreen() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // The splash's navigation runs from the main looper, so the looper is run before the
        // started activity is read.
        runMainLooper()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(StartUp::class.java.name, next.component!!.className)
        // Building StartUp from the splash's own intent checks that the start screen sets up
        // without throwing.
        Robolectric.buildActivity(StartUp::class.java, next).setup()
    }

    @Test
    fun aLoggedInUserIsProvisionedAndRegistersTheSipAccount() {
        // logIn stores a session, so the splash takes the path to MainActivity instead of StartUp.
        logIn()

        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        runMainLooper()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, next).setup()
        runMainLooper()
        // A registrationStatus of 1 is what the other screen tests wait for before placing a call
        // on the registered account.
        assertEquals(1, MainActivity.registrationStatus)
    }
}
