package com.melnerio.ui

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.billing.BillingClientWrapper
import backend.BackendServer
import com.facebook.FacebookActivity
import com.melnerio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Welcome's server buttons and the screen without them, reached from the Login form; the password reset's answer; the social network button. */
@RunWith(RobolectricTestRunner::class)
class WelcomeLoginResetTest {
    private lateinit var backend: BackendServer
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // AndroidViewModelFactory keeps the first test's application in a static field; each test
        // starts its own application, whose view models must see it.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        backend = BackendServer.start(0)
        System.setProperty("api.base.url", backend.baseUrl())
    }

    @After
    fun stopServer() {
        BillingClientWrapper.listener = null
        backend.stop()
        System.clearProperty("api.base.url")
    }

    /** Runs the main looper until done holds (at most ten seconds), while answers arrive on other threads. */
    private fun runMainLooperUntil(done: () -> Boolean) {
        repeat(200) {
            if (done()) return
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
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
