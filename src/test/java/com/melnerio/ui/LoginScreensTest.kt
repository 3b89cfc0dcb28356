/*
 * Walks the login path from StartUp's button to the Login form, and on to the screen each
 * authenticate answer opens. Results are read from started intents, the latest dialog and shared
 * preferences. typeAndSignIn fills the form, waits until the login view model has a result, and
 * returns the next started activity, which is null when the answer keeps the user on Login.
 * ServerScreenTest is given 200 looper rounds of 50 ms each for these waits.
 */
package com.melnerio.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.melnerio.R
import com.melnerio.model.NumberAlias
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Logging in: StartUp's login button, the Login form and the screen each answer of "authenticate" opens. */
@RunWith(RobolectricTestRunner::class)
class LoginScreensTest : ServerScreenTest(looperRounds = 200, looperSleepMillis = 50) {
    /** Opens Login as StartUp's login button does. */
    private fun openLogin(): Login {
        val startUp = Robolectric.buildActivity(StartUp::class.java).setup().get()
        startUp.findViewById<View>(R.id.start_up_login).performClick()
        // Pressing login both finishes StartUp and starts Login.
        assertTrue(startUp.isFinishing)
        val next = shadowOf(startUp).nextStartedActivity
        assertEquals(Login::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(Login::class.java, next).setup().get()
    }

    /** Types the credentials and presses the sign-in button; returns the screen the answer opened. */
    private fun typeAndSignIn(login: Login, email: String, password: String): Intent? {
        login.emailET.setText(email)
        login.passwordET.setText(password)
        // Full alpha on the sign-in button is checked once both fields are filled, before the
        // click.
        assertEquals(1.0f, login.loginBtn.alpha)
        login.loginBtn.performClick()
        // The wait ends when loginResult holds any answer, whether a success or a failure.
        runMainLooperUntil { login.loginViewModel.loginResult.value != null }
        return shadowOf(login).nextStartedActivity
    }

    @Test
    fun signingInFromTheStartScreenOpensTheMainScreenWithTheSession() {
        val next = typeAndSignIn(openLogin(), "user@example.com", "secret")
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
        assertNotNull(prefs.getString("session_token", null))
        assertTrue(prefs.getBoolean("has_pin", false))
        // Signing in also stores a store_id of "0" in the settings preferences, alongside the
        // session token and has_pin.
        assertEquals("0", prefs.getString("store_id", null))
    }

    @Test
    fun eachAnswerOfTheServerLeadsToItsScreen() {
        // A wrong password: the server's message, and the login screen stays.
        val failed = openLogin()
        // A wrong password starts no screen, so typeAndSignIn returns null.
        assertNull(typeAndSignIn(failed, "user@example.com", "wrong-password"))
        assertEquals("Wrong username or password",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_text).text.toString())
        assertFalse(failed.isFinishing)

        // An account without a PIN yet goes on to Welcome.
        val noPin = typeAndSignIn(openLogin(), "nopin@example.com", "secret")
        assertEquals(Welcome::class.java.name, noPin!!.component!!.className)

        // A number shared by two accounts, typed in the form: the lines to choose from.
        val lines = typeAndSignIn(openLogin(), "15550199", "secret")!!
        assertEquals(MultipleLinesScreen::class.java.name, lines.component!!.className)
        // The accounts travel as a JSON array in the number_aliases extra and are parsed back with
        // Gson.
        val aliases = Gson().fromJson(lines.getStringExtra("number_aliases"), Array<NumberAlias>::class.java)
        assertEquals(2, aliases.size)
    }

    @Test
    fun aSavedSandboxStoreIdTurnsTheSandboxOnAndTheLogoTurnsItOff() {
        val startUp = Robolectric.buildActivity(StartUp::class.java).setup().get()
        val api = context.getSharedPreferences("api_preferences", Context.MODE_PRIVATE)
        // A click on the logo makes the sandbox store id input available; the !! fails the test if
        // it is still null.
        startUp.findViewById<View>(R.id.logo).performClick()
        startUp.sandboxStoreIdInput!!.setText("42")
        startUp.findViewById<View>(R.id.start_up_store_id_save).performClick()
        // Saving a store id turns sandbox on in the api_preferences.
        assertTrue(api.getBoolean("sandbox", false))
        startUp.findViewById<View>(R.id.logo).performClick()
        // Here the default is true, so the assert passes only if the second logo click actually
        // wrote false.
        assertFalse(api.getBoolean("sandbox", true))
    }

    @Test
    fun aFacebookLoginErrorWithoutAMessageShowsTheConnectionDialog() {
        val login = openLogin()
        // A FacebookException built without a message takes the generic connection error path.
        app.login.FacebookLoginCallback(login).onError(com.facebook.FacebookException())
        assertEquals(context.getString(R.string.ka_connection_error_msg),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_text).text.toString())
    }
}
