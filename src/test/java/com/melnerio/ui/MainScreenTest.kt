/*
 * Starts MainActivity with a stored session and waits on the main looper for what it loads from
 * the BackendServer: provisioning and SIP registration, the session-expired dialog, custom message
 * dialogs, and the order for a purchase still kept in the local database. resetSip runs before and
 * after each test, because the SIP endpoint, its callbacks, the registration status and the
 * provisioning are all static and would otherwise carry into the next test. A session comes either
 * from logIn or from a token written straight into the settings preferences.
 */
package com.melnerio.ui

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.startup.InitializationProvider
import app.sip.SipController
import com.melnerio.R
import com.melnerio.database.KcDatabase
import com.melnerio.model.PurchaseTokenObject
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.tools.BaseClass
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowProcess
import java.util.concurrent.TimeUnit

/** What the main screen loads from the stand-in server reaches its observers. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest : ServerScreenTest(looperRounds = 100) {
    @Before
    fun setUp() {
        resetSip()
    }

    @After
    fun tearDown() {
        resetSip()
    }

    private fun resetSip() {
        // The endpoint's native library is destroyed if an endpoint exists, and then the static
        // references to it are dropped.
        SipController.endpoint?.libDestroy()
        MainActivity.sipManager = null
        MainActivity.sipCallback = null
        // The status is reset to 0, so a wait for status 1 cannot be met by an earlier test's
        // registration.
        MainActivity.registrationStatus = 0
        BaseClass.provisioningInfo = null
    }

    /** Stores the session as login does; with [token] null, one the server gives for a seeded login (customer 101). */
    private fun storeSession(token: String? = null) {
        // A given token is written with customer_id "101", matching the customer of the seeded
        // login.
        if (token == null) logIn() else context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            .putString("session_token", token).putBoolean("has_pin", true).putString("customer_id", "101").apply()
    }

    @Test
    fun withoutProvisioningTheMainScreenFetchesItAndRegistersTheSipAccount() {
        storeSession()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        runMainLooperUntil { MainActivity.registrationStatus == 1 }
        // The provisioning fetched for customer 101 carries the SIP username "sip101".
        assertEquals("sip101", BaseClass.provisioningInfo!!.username)
        assertEquals(1, MainActivity.registrationStatus)
    }

    @Test
    fun aSessionTheServerExpiredShowsTheSessionExpiredDialog() {
        storeSession("gone")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val prompt = main.getString(R.string.session_expired_prompt)
        // One lambda serves as both the wait condition and the final check. The ?. skips shown
        // dialogs that have no dialog_text view.
        val shown = { ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.dialog_text)?.text == prompt } }
        runMainLooperUntil(shown)
        assertTrue(shown())
    }

    @Test
    fun aCustomMessageFromTheServerShowsItsDialogAndItsButtonRunsItsAction() {
        storeSession()
        // The first start keeps the server's messages, the next one shows them.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val messages = context.getSharedPreferences("custom_messages", Context.MODE_PRIVATE)
        // The first start stores the server's messages under "custom_messages", and the second
        // start shows them.
        runMainLooperUntil { messages.contains("custom_messages") }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The clock moves on six seconds so that tasks due in that time run, and showing the
        // message is among them.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)

        // The call single() fails the test unless exactly one shown dialog has a messageview.
        val dialog = ShadowDialog.getShownDialogs().single { it.findViewById<TextView>(R.id.messageview) != null }
        assertEquals("Welcome to the stand-in server.", dialog.findViewById<TextView>(R.id.messageview).text)
        val button = dialog.findViewById<Button>(R.id.builderbutton)
        assertEquals("OK", button.text)
        button.performClick()
        // The "cancel" action records the message as answered, so it is not shown again, and closes the dialog.
        assertTrue(messages.getBoolean("welcome", false))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aPurchaseNotYetSentToTheServerIsOrderedWhenTheMainScreenOpens() {
        storeSession()
        // The purchase is inserted before MainActivity starts, so the screen finds it on its first
        // load and sends it as an order.
        runBlocking(Dispatchers.IO) { KcDatabase.getInstance(context).getDao().insertPurchase(PurchaseTokenObject("tok-1", "credit_5", 1L, false, 0L, null, null, null, null, null)) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runMainLooperUntil { main.viewModel.orderLiveData.value != null }
        assertEquals("successful", (main.viewModel.orderLiveData.value as ResultCreateGoogleOrder).status)
    }

    @Test
    fun aRotatedMainScreenIsRecreatedWithoutKillingTheApp() {
        storeSession()
        // Robolectric starts no provider of the manifest; this one sets up WorkManager, which the stop queues work on.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.melnerio.androidx-startup")
        // recreate() runs the stop, destroy and new create of a configuration change; the test
        // checks only that the process was not killed.
        Robolectric.buildActivity(MainActivity::class.java).setup().recreate()
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }

    @Test
    fun aCustomMessageWithTwoButtonsShowsBothAndCanBeClosed() {
        storeSession()
        // The message list is written straight into preferences, so a single start shows it
        // without first fetching messages from the server.
        context.getSharedPreferences("custom_messages", Context.MODE_PRIVATE).edit().putString("custom_messages",
            """[{"id":"two","text":"Two buttons","buttons":[{"label":"OK","action":"cancel"},{"label":"Rates","action":"open_url_browser","url":"http://localhost/rates"}]}]""").apply()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)

        val dialog = ShadowDialog.getShownDialogs().single { it.findViewById<TextView>(R.id.messageview) != null }
        assertEquals("OK", dialog.findViewById<Button>(R.id.builderbutton).text)
        val second = dialog.findViewById<Button>(R.id.builderbutton2)
        // The second button takes its label from the message and is made visible, since the
        // message defines two buttons.
        assertEquals(listOf<Any>("Rates", View.VISIBLE), listOf(second.text, second.visibility))
        // No force_close button: the dialog closes on back.
        assertTrue(shadowOf(dialog).isCancelable)
    }
}
