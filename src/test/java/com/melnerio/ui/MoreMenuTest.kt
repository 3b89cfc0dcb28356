/*
 * Drives the main screen's More tab against the server that the base class starts and logs in to.
 * tapMoreMenuRow waits for the SubscriptionsMenuFragment to have a view, lays its list out until a
 * visible row with the given title is bound, taps it and returns the intent the tap started. Two
 * tests check that intent for a link row and for the credit row, then build InAppPurchaseActivity
 * from it. The third removes a row from the adapter before tapping it. tearDown clears the static
 * BillingClientWrapper.listener so a test does not leave an activity behind for the next one.
 */
package com.melnerio.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.billing.BillingClientWrapper
import app.sip.SubscriptionsMenuFragment
import app.ui.calls.MenuItemHolder
import com.melnerio.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The More tab of the main screen: the server's menu entries open their page, or the credit screen. */
@RunWith(RobolectricTestRunner::class)
class MoreMenuTest : ServerScreenTest(resetViewModelFactory = true, user = "user@example.com") {
    @After
    fun tearDown() {
        BillingClientWrapper.listener = null
    }

    /** Opens the main screen and taps the More menu's row named [name] once the server's entries are in; the started intent. */
    private fun tapMoreMenuRow(name: String): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fragment can be attached before its view exists, and requireView throws until then,
        // so the wait also checks the view.
        runMainLooperUntil { main.supportFragmentManager.fragments.any { it is SubscriptionsMenuFragment && it.view != null } }
        val tab = main.supportFragmentManager.fragments.filterIsInstance<SubscriptionsMenuFragment>().single()
        var row: MenuItemHolder? = null
        runMainLooperUntil {
            val list = tab.requireView().findViewById<RecyclerView>(R.id.more_menu_list)
            // A spec of 0 is UNSPECIFIED, so the list takes its full content height and the layout
            // binds a holder for every adapter position. Without this,
            // findViewHolderForAdapterPosition returns null for rows that would be off screen.
            // Repeating it each round picks up entries that the server's answer adds later.
            list.measure(0, 0)
            list.layout(0, 0, 480, list.measuredHeight)
            row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as MenuItemHolder? }
                .firstOrNull { it?.rowLayout?.visibility == View.VISIBLE && it.titleView.text.toString() == name }
            row != null
        }
        // Clearing the queue means nextStartedActivity returns only what the tap started, not
        // intents queued during setup.
        shadowOf(main).clearNextStartedActivities()
        row!!.rowLayout.performClick()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun aLinkOfTheMoreMenuOpensItsUrl() {
        val opened = tapMoreMenuRow("Rates")
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("http://localhost/rates"), opened.data)
    }

    @Test
    fun buyCallingCreditOpensTheCreditScreenWhereNothingCanBeBought() {
        val opened = tapMoreMenuRow("Buy Calling Credit")
        // The intent is explicit, so its component names the screen; the !! fails the test if it
        // has none.
        assertEquals(InAppPurchaseActivity::class.java.name, opened.component!!.className)

        val activity = Robolectric.buildActivity(InAppPurchaseActivity::class.java, opened).setup().get()
        // productCodes is filled off the main thread, and the extra idle runs the main-thread work
        // posted after it arrives, before the asserts.
        runMainLooperUntil { activity.viewModel.productCodes.value != null }
        ShadowLooper.idleMainLooper()
        // Without Play Billing no product is offered, so the purchase button stays off.
        assertFalse(activity.billingClientWrapper.billingClient.isReady)
        assertTrue(activity.viewModel.productsLiveData.value.isNullOrEmpty())
        assertFalse(activity.binding.purchase.isEnabled)
    }

    @Test
    fun aTapOnARowTheListHasJustDroppedOpensNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runMainLooperUntil { main.supportFragmentManager.fragments.any { it is SubscriptionsMenuFragment && it.view != null } }
        val list = main.supportFragmentManager.fragments.filterIsInstance<SubscriptionsMenuFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.more_menu_list)
        var row: MenuItemHolder? = null
        runMainLooperUntil {
            list.measure(0, 0)
            list.layout(0, 0, 480, list.measuredHeight)
            row = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as MenuItemHolder? }
                .firstOrNull { it?.titleView?.text.toString() == "Rates" }
            row != null
        }
        shadowOf(main).clearNextStartedActivities()
        // The row leaves the list before the next layout binds it again: its position is -1.
        list.adapter!!.notifyItemRemoved(row!!.bindingAdapterPosition)
        row!!.rowLayout.performClick()
        // A null here means the click started no activity once the row had no adapter position.
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
