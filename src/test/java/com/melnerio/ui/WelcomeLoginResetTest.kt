package com.melnerio.ui

import android.view.View
import android.widget.TextView
import app.billing.BillingClientWrapper
import com.facebook.FacebookActivity
import com.melnerio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Welcome's server buttons and the screen without them, reached from the Login form; the password reset's answer; the social network button. */
@RunWith(RobolectricTestRunner::class)
class WelcomeLoginResetTest : ServerScreenTest(resetViewModelFactory = true, looperRounds = 200, looperSleepMillis = 50) {
    @After
    fun tearDown() {
        BillingClientWrapper.listener = null
    }

    /** Signs in an account without a PIN through the Login form, which opens Welcome. */
    private fun openWelcome(): Welcome {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.emailET.setText("nopin@example.com")
        login.passwordET.setText("secret")
        login.loginBtn.performClick()
        runMainLooperUntil { login.loginViewModel.loginResult.value != null }
        return Robolectric.buildActivity(Welcome::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    @Test
    fun aWelcomeButtonOpensItsPageWithItsUrlAndName() {
        val welcome = openWelcome()
        runMainLooperUntil { welcome.spinner.visibility == View.GONE }
        welcome.findViewById<View>(R.id.welcome_btn2_container).performClick()
        val page = shadowOf(welcome).nextStartedActivity
        assertEquals(WebPageView::class.java.name, page.component!!.className)
        assertEquals("http://localhost/buy/credit_10", page.getStringExtra("url"))
        assertEquals("credit_10", page.getStringExtra("name"))
    }

    @Test
    fun welcomeWithoutButtonsOpensTheOldWelcomeWithTheAccount() {
        backend.welcomeButtons = false
        val welcome = openWelcome()
        runMainLooperUntil { welcome.isFinishing }
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(OldWelcome::class.java.name, next.component!!.className)
        val old = Robolectric.buildActivity(OldWelcome::class.java, next).setup().get()
        assertEquals("nopin@example.com", old.findViewById<TextView>(R.id.cac_email).text.toString())
    }

    @Test
    fun aResetForAnUnknownAddressShowsTheServersMessage() {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<View>(R.id.login_forgot_password).performClick()
        val reset = Robolectric.buildActivity(ForgotPassword::class.java, shadowOf(login).nextStartedActivity).setup().get()
        reset.emailET.setText("nobody@example.com")
        reset.findViewById<View>(R.id.fp_button).performClick()
        runMainLooperUntil { reset.viewModel.requestCompleted.value != null }
        assertEquals("No account uses this email address.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(reset.isFinishing)
    }

    @Test
    fun theSocialNetworkButtonStartsTheFacebookLogin() {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<View>(R.id.apple_login_button).performClick()
        assertEquals(FacebookActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }
}
