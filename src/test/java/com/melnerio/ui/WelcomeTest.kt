/*
 * Runs Welcome and OrderStatus for an account logged in without a PIN. Welcome's buttons come from
 * the server, an account that has gained a PIN since is sent on to MainActivity, and a saved
 * pending order sends Welcome to OrderStatus. OrderStatus then shows the order's status from the
 * server until it is final. The settings preferences are shared with the app: the screens read
 * pending_order and write has_pin there, and the tests seed or check those keys. tearDown clears
 * BillingClientWrapper's static listener after each test.
 */
package com.melnerio.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.billing.BillingClientWrapper
import com.melnerio.R
import com.melnerio.tools.BaseClass
import di.AppComponent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An account without a PIN: the welcome screen's server buttons, and the status of its order. */
@RunWith(RobolectricTestRunner::class)
class WelcomeTest : ServerScreenTest(user = "nopin@example.com", hasPin = false, looperRounds = 200, looperSleepMillis = 50) {
    /**
     * The app's own settings file, used here to seed pending_order and to check has_pin.
     */
    private val settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    @After
    fun tearDown() {
        BillingClientWrapper.listener = null
    }

    @Test
    fun theWelcomeScreenOffersTheServersButtons() {
        val welcome = Robolectric.buildActivity(Welcome::class.java, Intent(context, Welcome::class.java)).setup().get()
        // The spinner hides once the server's buttons are shown, so their labels can be read after
        // it.
        runMainLooperUntil { welcome.spinner.visibility == View.GONE }
        assertEquals("Buy 5 credit", welcome.findViewById<Button>(R.id.welcome_btn1).text.toString())
        assertEquals("Buy 10 credit", welcome.findViewById<Button>(R.id.welcome_btn2).text.toString())
        assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.welcome_btn2_container).visibility)
        assertEquals(View.GONE, welcome.spinner.visibility)
        // The button list is also kept in the welcome_buttons preferences, and it must include
        // credit_10.
        assertTrue(context.getSharedPreferences("welcome_buttons", 0).getString("welcome_buttons_list", "")!!.contains("credit_10"))
    }

    @Test
    fun anAccountThatHasItsPinByNowGoesOnToTheMainScreen() {
        // Logging in the account that has a PIN means Welcome learns of the PIN from the server.
        logIn("user@example.com")
        val welcome = Robolectric.buildActivity(Welcome::class.java, Intent(context, Welcome::class.java)).setup().get()
        runMainLooperUntil { welcome.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        // Welcome records the PIN it learned in settings.
        assertTrue(settings.getBoolean("has_pin", false))
    }

    @Test
    fun aPendingOrderLeadsToItsStatusAndACompletedOrderToCalling() {
        // The server records the order as Play would report it; nothing is bought here.
        val apiCalls = ((context as BaseClass).generatedComponent() as AppComponent).apiCallsRefProvider.get()
        // createGoogleOrder returns the server's order, and its id is saved as pending_order, as a
        // purchase would leave it.
        val order = runBlocking { apiCalls.createGoogleOrder(context, "credit_5", "token-1", null, "GPA.1", "sig")!! }
        settings.edit().putString("pending_order", order.orderId).apply()

        val welcome = Robolectric.buildActivity(Welcome::class.java, Intent(context, Welcome::class.java)).setup().get()
        // Welcome redirects during setup, so the started intent can be read without pumping the
        // looper.
        val next = shadowOf(welcome).nextStartedActivity
        assertEquals(OrderStatus::class.java.name, next.component!!.className)
        assertEquals(order.orderId, next.getStringExtra("pending_order"))
        assertTrue(welcome.isFinishing)

        val status = Robolectric.buildActivity(OrderStatus::class.java, next).setup().get()
        // The status starts as pending; the wait ends on the first other value, which must be
        // successful for this order.
        runMainLooperUntil { status.findViewById<TextView>(R.id.os_status).text != status.getString(R.string.pending) }
        assertEquals(status.getString(R.string.successful), status.findViewById<TextView>(R.id.os_status).text.toString())
        // The product name and the value 5.00 come from the server's order for credit_5.
        assertEquals("5 credit", status.findViewById<TextView>(R.id.os_product_name).text.toString())
        assertEquals("5.00", status.findViewById<TextView>(R.id.voice_order_value).text.toString())
        // A successful order also sets has_pin.
        assertTrue(settings.getBoolean("has_pin", false))
        // After success, the button leads to MainActivity.
        status.findViewById<View>(R.id.welcome_btn1_text).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(status).nextStartedActivity.component!!.className)
    }

    @Test
    fun anOrderTheServerDoesNotKnowFailsAndLeadsBackToWelcome() {
        // O1 is an order id the server has no record of.
        val intent = Intent(context, OrderStatus::class.java).putExtra("pending_order", "O1")
        val status = Robolectric.buildActivity(OrderStatus::class.java, intent).setup().get()
        runMainLooperUntil { status.findViewById<TextView>(R.id.os_status).text != status.getString(R.string.pending) }
        assertEquals(status.getString(R.string.failed), status.findViewById<TextView>(R.id.os_status).text.toString())
        assertEquals("Unknown order", status.findViewById<TextView>(R.id.os_error_message).text.toString())
        // A failed order leaves has_pin unset.
        assertFalse(settings.getBoolean("has_pin", false))
        val button = status.findViewById<Button>(R.id.welcome_btn1_text)
        // After a failure the button reads as the FAQ label, yet clicking it opens Welcome.
        assertEquals(status.getString(R.string.f_a_q), button.text.toString())
        button.performClick()
        assertEquals(Welcome::class.java.name, shadowOf(status).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFinalStatusGivenInTheExtrasIsNotReplacedByTheSavedOrders() {
        // A saved pending order is present, but the status extra given below must take precedence.
        settings.edit().putString("pending_order", "O1").apply()
        val intent = Intent(context, OrderStatus::class.java).putExtra("status", "successful")
        val status = Robolectric.buildActivity(OrderStatus::class.java, intent).setup().get()
        // One looper pass lets any lookup of saved orders run before the status is checked.
        runMainLooper()
        assertEquals(status.getString(R.string.successful), status.findViewById<TextView>(R.id.os_status).text.toString())
    }
}
