/*
 * Exercises Login, Welcome, ForgotPassword, CreateAccount and CurrenciesList with the test server.
 * The cases are sign-in through the form, Welcome's buttons and its fallback when the server
 * offers none, a refused password reset, the social button's login failing and succeeding for an
 * unknown token, and the currency list's network callbacks. openWelcome and facebookLogin drive
 * Login up to the point where it starts its next screen. Each test then builds that screen from
 * the exact intent Login started. tearDown clears BillingClientWrapper's static listener, so
 * nothing set by one test's screens survives into the next test.
 */
package com.melnerio.ui

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import app.billing.BillingClientWrapper
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookActivity
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.melnerio.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Welcome's server buttons and the screen without them, reached from the Login form; the password reset's answer; the social network button's login, failed or for a new social account. */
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
        // loginResult is posted once the server answers, and Welcome's intent is read only after
        // that.
        runMainLooperUntil { login.loginViewModel.loginResult.value != null }
        return Robolectric.buildActivity(Welcome::class.java, shadowOf(login).nextStartedActivity).setup().get()
    }

    @Test
    fun aWelcomeButtonOpensItsPageWithItsUrlAndName() {
        val welcome = openWelcome()
        // The spinner goes away once the server's buttons are shown, so the container below can be
        // clicked.
        runMainLooperUntil { welcome.spinner.visibility == View.GONE }
        // The second button is credit_10, which opens WebPageView with that button's localhost URL
        // and its name as extras.
        welcome.findViewById<View>(R.id.welcome_btn2_container).performClick()
        val page = shadowOf(welcome).nextStartedActivity
        assertEquals(WebPageView::class.java.name, page.component!!.className)
        assertEquals("http://localhost/buy/credit_10", page.getStringExtra("url"))
        assertEquals("credit_10", page.getStringExtra("name"))
    }

    @Test
    fun welcomeWithoutButtonsOpensTheOldWelcomeWithTheAccount() {
        // With no buttons from the server, Welcome finishes itself and starts OldWelcome instead.
        backend.welcomeButtons = false
        val welcome = openWelcome()
        runMainLooperUntil { welcome.isFinishing }
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(OldWelcome::class.java.name, next.component!!.className)
        val old = Robolectric.buildActivity(OldWelcome::class.java, next).setup().get()
        // OldWelcome shows the address that signed in through the form.
        assertEquals("nopin@example.com", old.findViewById<TextView>(R.id.cac_email).text.toString())
    }

    @Test
    fun aResetForAnUnknownAddressShowsTheServersMessage() {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<View>(R.id.login_forgot_password).performClick()
        // The reset screen is reached through Login's link, using the intent Login started.
        val reset = Robolectric.buildActivity(ForgotPassword::class.java, shadowOf(login).nextStartedActivity).setup().get()
        reset.emailET.setText("nobody@example.com")
        reset.findViewById<View>(R.id.fp_button).performClick()
        // requestCompleted is set when the server answers, and only then is the dialog read.
        runMainLooperUntil { reset.viewModel.requestCompleted.value != null }
        assertEquals("No account uses this email address.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        // After a refusal the screen stays open, so the address can be corrected.
        assertFalse(reset.isFinishing)
    }

    /** Presses the social network button on a new Login, which starts FacebookActivity; hands Login that activity's result. */
    private fun facebookLogin(result: (LoginClient.Request) -> Intent?): Login {
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        // The click starts FacebookActivity, which is never run; its intent is only read.
        login.findViewById<View>(R.id.apple_login_button).performClick()
        val started = shadowOf(login).nextStartedActivity
        assertEquals(FacebookActivity::class.java.name, started.component!!.className)
        // The SDK carries its LoginClient.Request inside a bundle under LoginFragment.REQUEST_KEY;
        // the caller needs it to build a matching result.
        val request = started.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
        // The result goes straight back to Login as if FacebookActivity had finished with
        // RESULT_OK; a null intent is a login that returned no data.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK, result(request))
        return login
    }

    @Test
    fun aFailedFacebookLoginShowsTheErrorDialog() {
        // Null data ends in the connection error dialog and leaves authenticating false.
        val login = facebookLogin { null }
        assertEquals(login.getString(R.string.ka_connection_error_msg),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_text).text.toString())
        assertFalse(login.authenticating)
    }

    @Test
    fun aFacebookTokenTheServerDoesNotKnowSignsUpAndThenOpensTheAccount() {
        // The SDK's cached profile of the token (its ProfileInformationCache), so that the login asks no network for it.
        Class.forName("com.facebook.internal.ProfileInformationCache").getMethod("putProfileInformation", String::class.java, JSONObject::class.java)
            .invoke(null, "fb-token", JSONObject().put("id", "7"))
        // Each call builds a token for the request's application and permissions, with user id 7
        // to match the cached profile, and wraps it under the result key the SDK reads.
        val tokenLogin = { request: LoginClient.Request ->
            val token = AccessToken("fb-token", request.applicationId, "7", request.permissions, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)
            Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token))
        }
        val first = facebookLogin(tokenLogin)
        // The server does not know fb-token, so the answer leads Login to open CreateAccount.
        runMainLooperUntil { first.loginViewModel.loginResult.value != null }
        val signUp = shadowOf(first).nextStartedActivity
        assertEquals(CreateAccount::class.java.name, signUp.component!!.className)
        // The sign-up carries the network type and the token, so no password is needed.
        assertEquals("facebook", signUp.getStringExtra("type"))
        assertEquals("fb-token", signUp.getStringExtra("token"))

        val create = Robolectric.buildActivity(CreateAccount::class.java, signUp).setup().get()
        // Because a token extra is present, the sign-up is treated as a social one.
        assertTrue(create.isSocialSignUp)
        create.firstNameTV.setText("Ana")
        create.lastNameTV.setText("Pop")
        create.emailTV.setText("ana@example.com")
        create.privacyCB.isChecked = true
        // The currency arrives asynchronously, so the form is submitted only once one is set.
        runMainLooperUntil { create.currency != null }
        create.createAccountBtn.performClick()
        runMainLooperUntil { create.isFinishing }
        assertEquals(Welcome::class.java.name, shadowOf(create).nextStartedActivity.component!!.className)

        // The same token now belongs to the account just created, so this second login goes
        // straight to Welcome.
        val again = facebookLogin(tokenLogin)
        runMainLooperUntil { again.loginViewModel.loginResult.value != null }
        assertEquals(Welcome::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun anEmailSignUpOpenedWithExtrasButNoTokenKeepsItsPasswordField() {
        // The intent has extras but no token, so this is an email sign-up.
        val create = Robolectric.buildActivity(CreateAccount::class.java,
            Intent(context, CreateAccount::class.java).putExtra("fromScreen", "startup")).setup().get()
        assertFalse(create.isSocialSignUp)
        // An email sign-up keeps its password field visible.
        assertEquals(View.VISIBLE, create.passTV.visibility)
    }

    @Test
    fun theCurrencyListStopsWatchingTheNetworkWhenClosed() {
        // Counts the network callbacks registered on the shadow ConnectivityManager; as a lambda,
        // each call reads the current number.
        val callbacks = { shadowOf(context.getSystemService(ConnectivityManager::class.java)).networkCallbacks.size }
        val before = callbacks()
        // A fresh install has no kept currencies, so the list refetches on network changes while it is open. The server
        // is down, so no fetched list can freshen the cache before the screen checks it.
        backend.stop()
        // Opening the list registers one network callback.
        val list = Robolectric.buildActivity(CurrenciesList::class.java).setup()
        assertEquals(before + 1, callbacks())
        list.destroy()
        // Destroying the list unregisters that callback, bringing the count back to where it was.
        assertEquals(before, callbacks())
    }
}
