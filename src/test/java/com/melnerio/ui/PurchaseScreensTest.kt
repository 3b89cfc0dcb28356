/*
 * Covers the screens for buying credit, against the local server, with a waiting budget of 200
 * looper rounds of 50 ms each instead of the base default. InAppPurchaseActivity is shown without
 * Play Billing ready. BillingInfoActivity fills its country and state lists and checks the state
 * and email before saving through SessionHelper. WebPageView's JavaScript bridge and back-key
 * handling are driven directly through Robolectric's WebView shadow. tearDown clears
 * BillingClientWrapper.listener, which InAppPurchaseActivity sets to itself, so a finished
 * activity is not held across tests.
 */
package com.melnerio.ui

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import app.billing.BillingClientWrapper
import app.billing.SessionHelper
import app.sip.WebPageJsBridge
import app.sip.WebPageKeyListener
import com.google.gson.Gson
import com.melnerio.R
import com.melnerio.model.CountryData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** Buying credit: the product screen without Play Billing, the billing-info form, and the purchase page's Google Pay button. */
@RunWith(RobolectricTestRunner::class)
class PurchaseScreensTest : ServerScreenTest(resetViewModelFactory = true, user = "user@example.com", looperRounds = 200, looperSleepMillis = 50) {
    @After
    fun tearDown() {
        BillingClientWrapper.listener = null
    }

    @Test
    fun withoutPlayBillingTheCreditScreenOffersNothingToBuy() {
        // As WebPageJsBridge.redirectToInAppPurchase opens it.
        val activity = Robolectric.buildActivity(InAppPurchaseActivity::class.java,
            Intent(context, InAppPurchaseActivity::class.java)).setup().get()
        // The product codes are read, and the billing client asked, on other threads.
        runMainLooperUntil { activity.viewModel.productCodes.value != null }
        // Runs the main-thread work posted once the background reads have answered, before
        // anything is asserted.
        ShadowLooper.idleMainLooper()
        assertFalse(activity.isFinishing)
        // The activity registered itself as the static listener; this is why tearDown resets it.
        assertSame(activity, BillingClientWrapper.listener)
        assertFalse(activity.billingClientWrapper.billingClient.isReady)
        assertTrue(activity.viewModel.productsLiveData.value.isNullOrEmpty())
        // No product selected: the purchase button stays off and the description is shown.
        assertFalse(activity.binding.purchase.isEnabled)
        assertEquals(View.VISIBLE, activity.binding.description.visibility)
        // No billing form was inflated into the credit screen.
        assertNull(activity.billingBinding)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theBillingFormOfAFreshInstallListsTheCountriesAndIsSavedOnlyWithAStateOfTheChosenCountry() {
        // The country tables are empty on a fresh install: the form fills them from the app's own data.
        val activity = Robolectric.buildActivity(BillingInfoActivity::class.java,
            Intent(context, BillingInfoActivity::class.java)).setup().get()
        runMainLooperUntil { activity.listOfCountries.isNotEmpty() }
        // The four countries come back sorted by name.
        assertEquals(listOf("France", "Romania", "United Kingdom", "United States"),
            activity.listOfCountries.map { (it as CountryData).name })
        val binding = activity.binding!!
        binding.firstNameEdit.setText("Ana")
        binding.lastNameEdit.setText("Pop")
        binding.addressEdit.setText("1 Main St")
        binding.zipCodeEdit.setText("10001")
        binding.cityEdit.setText("New York")
        binding.tiEditPhone.editText!!.setText("+1 212 555 0123")
        binding.emailEdit.setText("ana@example.com")
        // The false argument stops AutoCompleteTextView from filtering, so no dropdown opens while
        // the text is set.
        binding.countryInput.setText("United States", false)
        // A region that is not on the United States list, so the first submit below must reject
        // it.
        binding.stateInput.setText("Scotland")
        runMainLooperUntil { activity.listOfStates.isNotEmpty() }
        // The state list is checked by its size, its first entry and one member, not in full.
        assertEquals(51, activity.listOfStates.size)
        assertEquals("Alabama", activity.listOfStates.first())
        assertTrue("New York" in activity.listOfStates)

        // A state of another country keeps the form open and stores nothing.
        binding.submitButton.performClick()
        // The rejection is synchronous: the screen stays open, the state field shows an error, and
        // SessionHelper still has nothing stored.
        assertFalse(activity.isFinishing)
        assertNotNull(binding.tiEditState.error)
        assertNull(SessionHelper.getBillingInfo(context))

        binding.stateInput.setText("New York")
        binding.submitButton.performClick()
        assertTrue(activity.isFinishing)
        // Gson reads the saved object's fields by name, so the asserts do not depend on the type's
        // getters. The country is stored as its code, US, not as its name.
        val saved = Gson().toJsonTree(SessionHelper.getBillingInfo(context)).asJsonObject
        assertEquals("US", saved.get("country").asString)
        assertEquals("New York", saved.get("state").asString)
        assertEquals("ana@example.com", saved.get("email").asString)
    }

    @Test
    fun thePagesGooglePayButtonEndsInThePaymentErrorWithNoPayment() {
        // Clears the log so that only this test's WebPageView lines are counted.
        ShadowLog.clear()
        val page = Robolectric.buildActivity(WebPageView::class.java, Intent(context, WebPageView::class.java)
            .putExtra("url", "http://localhost/buy/credit_10").putExtra("name", "credit_10")).setup().get()
        // Fetches the object WebPageView registered as the JavaScript interface named Android, the
        // same object the page would call.
        val bridge = shadowOf(page.mWebView).getJavascriptInterface("Android") as WebPageJsBridge
        // The page calls the bridge on a thread of the WebView's.
        Thread { bridge.appGooglePayButtonClicked("{\"apiVersion\":2,\"apiVersionMinor\":0}") }.apply { start() }.join()
        runMainLooperUntil { ShadowLog.getLogsForTag("WebPageView").any { it.msg.startsWith("Google Pay API error") } }
        // Exactly one Google Pay line is logged, and it is the error.
        assertEquals(listOf("Google Pay API error, Error code: 17, Message: Payments are unavailable"),
            ShadowLog.getLogsForTag("WebPageView").map { it.msg }.filter { it.startsWith("Google Pay") })
        // No payment data reaches the page.
        assertFalse(shadowOf(page.mWebView).lastEvaluatedJavascript.orEmpty().startsWith("GooglePayInstance.appGooglePayResponse"))
    }

    @Test
    fun aBackPressOnAPageOfAnotherHostGoesBackOnceAndKeepsTheScreen() {
        val page = Robolectric.buildActivity(WebPageView::class.java, Intent(context, WebPageView::class.java)
            .putExtra("url", "http://localhost/buy/credit_10").putExtra("name", "credit_10")).setup().get()
        // The page moves to another host, and the shadow is told it has history, because
        // Robolectric's WebView keeps none.
        page.mWebView.loadUrl("http://pay.example.com/checkout")
        shadowOf(page.mWebView).setCanGoBack(true)
        // A down and an up event together make one back press.
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // The press went back once in the WebView instead of closing the screen.
        assertEquals(1, shadowOf(page.mWebView).goBackInvocations)
        assertFalse(page.isFinishing)
        // The listener WebPageView sets on its WebView, which Robolectric's WebView doesn't call: the press is consumed.
        val listener = WebPageKeyListener(page)
        // The down event returns true, meaning the press is consumed. The pair adds one more
        // goBack, which brings the count to 2.
        assertTrue(listener.onKey(page.mWebView, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        listener.onKey(page.mWebView, KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(2, shadowOf(page.mWebView).goBackInvocations)
    }

    @Test
    fun aMalformedEmailInTheBillingFormIsMarkedOnItsField() {
        val activity = Robolectric.buildActivity(BillingInfoActivity::class.java,
            Intent(context, BillingInfoActivity::class.java)).setup().get()
        // An address without an at sign.
        activity.binding!!.emailEdit.setText("ana.example.com")
        activity.binding!!.submitButton.performClick()
        assertFalse(activity.isFinishing)
        // The error is the appFalseEmail string, shown on the email field, and the form stays
        // open.
        assertEquals(context.getString(R.string.appFalseEmail), activity.binding!!.tiEditEmail.error.toString())
    }
}
