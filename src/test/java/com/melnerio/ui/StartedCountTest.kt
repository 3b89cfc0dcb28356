/*
 * Checks, for each of thirteen screens, that MainActivity.startedCount goes up by one when the
 * screen starts, stays there across pause and resume, and comes back down after stop. Each screen
 * is built from an intent carrying the extras it needs. Because the count is static, each check
 * compares against the value read just before that screen, not against a fixed number.
 */
package com.melnerio.ui

import android.app.Activity
import android.content.Intent
import com.melnerio.ui.contact.ContactInfo
import com.melnerio.ui.contact.ContactsPicker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** MainActivity.startedCount counts the started screens: a pause and resume, as under a dialog, leaves it as it was. */
@RunWith(RobolectricTestRunner::class)
class StartedCountTest : ServerScreenTest(user = "user@example.com") {
    /**
     * Pairs a screen class with an intent holding string extras, in the shape the loop below
     * destructures.
     */
    private fun <T : Activity> screen(type: Class<T>, vararg extras: Pair<String, String>) =
        type to Intent(context, type).apply { extras.forEach { putExtra(it.first, it.second) } }

    @Test
    fun eachScreenCountsItselfOnceWhileStartedHoweverOftenItResumes() {
        // CallInfo needs a Long extra, which screen() cannot add, so its pair is built by hand.
        val screens = listOf(
            screen(Settings::class.java), screen(OfflineCalling::class.java), screen(OfflineCallingCountries::class.java),
            screen(AddNewPinless::class.java), screen(SuggestOfflineCalling::class.java, "number" to "+441632960001"),
            screen(CountriesList::class.java), screen(MainSmsList::class.java, "content_sms" to ""),
            screen(NewSms::class.java), screen(SetSpeedDial::class.java), screen(ContactsPicker::class.java),
            screen(ContactInfo::class.java), screen(WebPageView::class.java, "url" to "about:blank"),
            Pair(CallInfo::class.java, Intent(context, CallInfo::class.java).putExtra("recent_call_id", 1L)),
        )
        for ((type, intent) in screens) {
            // Read before each screen, so screens counted earlier do not affect this one's checks.
            val before = MainActivity.startedCount
            val controller = Robolectric.buildActivity(type, intent).setup()
            assertEquals(type.simpleName, before + 1, MainActivity.startedCount)
            // Two pause and resume cycles, as when a dialog covers the screen, must not count it a
            // second time.
            controller.pause().resume().pause().resume()
            assertEquals(type.simpleName, before + 1, MainActivity.startedCount)
            controller.pause().stop()
            // Only stop takes it off the count; destroy then releases the activity before the next
            // screen.
            assertEquals(type.simpleName, before, MainActivity.startedCount)
            controller.destroy()
        }
    }
}
