/*
 * Exercises the SMS screens against the local server, allowing up to 300 looper rounds for each
 * wait. The class's own logIn stores a session without the has_pin flag, and loadCountries fetches
 * the country codes, then waits until PreferencesRepository can resolve prefix 44. runUntil turns
 * a wait that runs out into a failed test. The main test walks MainSmsList to NewSms,
 * SpeedDialPicker and CustomSmsList, giving each screen the intent or activity result its
 * predecessor queued. The others check where SpeedDialMore's SMS button leads, when NewSms refuses
 * to send, and how ManageSms matches a number that starts with 00 to a stored thread.
 */
package com.melnerio.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.R
import com.melnerio.model.RequestGeneral
import com.melnerio.model.SmsClass
import com.melnerio.model.SmsThread
import com.melnerio.retrofit.RetrofitApi
import com.melnerio.tools.BaseClass
import data.PreferencesRepository
import data.SmsRepository
import di.AppComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The SMS screens against the stand-in server: the list, a new message to a speed dial, its conversation. */
@RunWith(RobolectricTestRunner::class)
class SmsScreensTest : ServerScreenTest(looperRounds = 300) {
    private val api by lazy { RetrofitApi("Android/test").getApi(context) }

    /** Stores the session without the PIN flag that [ServerScreenTest.logIn] stores; its token. */
    private fun logIn(): String {
        val auth = api.authenticate("mobile_api", "h", RequestGeneral("authenticate", listOf("user@example.com", "secret"))).blockingFirst()
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("session_token", auth.sessionToken)
            .putString("customer_id", auth.customerId).apply()
        // The !! fails the test if the server answers without a token.
        return auth.sessionToken!!
    }

    /** The country list that the app keeps from the server (ApiCalls.getAllCountryCodes) and SpeedDialMore reads. */
    private fun loadCountries() {
        ((context as BaseClass).generatedComponent() as AppComponent).apiCallsProvider.get().getAllCountryCodes(context)
        // The repository is queried on Dispatchers.IO and the result awaited; prefix 44 resolves
        // only once the fetched list has been stored.
        runUntil("the country list") { runBlocking(Dispatchers.IO) { PreferencesRepository(context).getCountryByNumber("44") } != null }
    }

    /** [runMainLooperUntil], failing the test with [what] if the condition never holds. */
    private fun runUntil(what: String, condition: () -> Boolean) {
        if (!runMainLooperUntil(condition)) fail("Timed out waiting for $what")
    }

    /**
     * All messages stored for one number, read through the same repository that the screens use.
     */
    private fun storedSms(number: String): List<SmsClass> =
        runBlocking(Dispatchers.IO) { SmsRepository(context).getCompleteFilteredSms(number) }

    @Test
    fun aMessageToASpeedDialIsSentFromTheNewMessageScreenAndShowsDeliveredInItsConversation() {
        val token = logIn()
        // Puts a speed dial on digit 2 on the server, which SpeedDialPicker will list as its only
        // row.
        api.setSpeedDial("mobile_api", RequestGeneral("setSpeedDial", listOf(token, "2", "+447911123456", "Anna"))).blockingFirst()

        // The list as SpeedDialMore's SMS action opens it; its floating button starts a new message.
        val listIntent = Intent(context, MainSmsList::class.java).putExtra("content_sms", "")
        val list = Robolectric.buildActivity(MainSmsList::class.java, listIntent).setup().get()
        list.findViewById<View>(R.id.new_sms).performClick()
        val newSms = Robolectric.buildActivity(NewSms::class.java, shadowOf(list).nextStartedActivity).setup().get()

        // The recipients bar opens the choice dialog; its first row picks among the speed dials.
        newSms.findViewById<View>(R.id.layout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose_contacts).performClick()
        // Robolectric does not deliver results between activities, so the result is passed back
        // below with receiveResult, using the picker's own result code and intent.
        val pick = shadowOf(newSms).nextStartedActivityForResult
        assertEquals(SpeedDialPicker::class.java.name, pick.intent.component!!.className)
        val picker = Robolectric.buildActivity(SpeedDialPicker::class.java, pick.intent).setup().get()
        runUntil("the speed dial row") { picker.speedDialsLV.findViewHolderForAdapterPosition(0) != null }
        picker.speedDialsLV.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        shadowOf(newSms).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The pick has gone through once NewSms shows one chip and holds one selected number.
        runUntil("the recipient chip") { newSms.chipGroup.childCount == 1 && newSms.selectedNumbers.size == 1 }

        // Drops the picker intent that is still queued, so that nextStartedActivity returns the
        // conversation.
        shadowOf(newSms).clearNextStartedActivities()
        newSms.bodyET.setText("hello")
        newSms.sendSmsTV.performClick()
        val conversation = shadowOf(newSms).nextStartedActivity
        assertEquals(CustomSmsList::class.java.name, conversation.component!!.className)
        assertTrue(newSms.isFinishing)
        val number = conversation.getStringExtra("number")!!
        // singleOrNull gives null for zero or several messages, which counts as 0 and keeps the
        // wait going; a positive platformId means the server gave the message an id.
        runUntil("the server's id for the message") { (storedSms(number).singleOrNull()?.platformId ?: 0L) > 0L }

        // The conversation checks its pending messages when it shows, and lists the message delivered.
        val thread = Robolectric.buildActivity(CustomSmsList::class.java, conversation).setup().get()
        runUntil("the delivered message") {
            thread.smsListLV.findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<TextView>(R.id.message_status)?.text?.toString() == "Delivered"
        }
        // Only asserted after the wait, so the row is bound and already reads Delivered.
        val row = thread.smsListLV.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("hello", row.findViewById<TextView>(R.id.message_content).text.toString())
        assertEquals(1, thread.customSmsListAdapter.itemCount)
        // The SMS list, still open behind, shows the new conversation with its last message.
        runUntil("the conversation in the list") {
            // The list's first row shows the text of the conversation's latest message.
            list.findViewById<RecyclerView>(R.id.main_sms_list).findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<TextView>(R.id.item_detail)?.text?.toString() == "hello"
        }
    }

    /** What SpeedDialMore's SMS button opens, as the intent of a speed-dial row starts that screen. */
    private fun smsButtonOfSpeedDial(number: String, smsRate: String): Intent? {
        // These extras mirror those a speed-dial row passes to SpeedDialMore; only the number and
        // sms_rate differ between calls.
        val intent = Intent(context, SpeedDialMore::class.java).putExtra("digit", "2").putExtra("name", "Anna")
            .putExtra("number", number).putExtra("flag", "x_gb").putExtra("call_rate", "0.02")
            .putExtra("sms_rate", smsRate).putExtra("id", 0)
        val more = Robolectric.buildActivity(SpeedDialMore::class.java, intent).setup().get()
        // Clearing both queues first means only this tap's activity or toast is counted.
        shadowOf(more).clearNextStartedActivities()
        ShadowToast.reset()
        more.smsImg.performClick()
        // nextStartedActivity is null when the tap only showed a toast.
        runUntil("a screen or a message") { shadowOf(more).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0 }
        return shadowOf(more).nextStartedActivity
    }

    @Test
    fun theSpeedDialsSmsButtonOpensItsConversationANewMessageOrTheListAndNothingWithoutAnSmsRate() {
        logIn()
        loadCountries()
        runBlocking(Dispatchers.IO) {
            // Seeds a thread for the first number, so its button opens the conversation, while the
            // second number, with no thread, opens NewSms.
            SmsRepository(context).smsDao.threadInsertionAdapter.insertAndReturnId(SmsThread(0).apply {
                number = "+447911123456"; contactName = "Anna"; text = "hi"; timeStamp = 1L
            })
        }
        val conversation = smsButtonOfSpeedDial("+447911123456", "0.02")!!
        assertEquals(CustomSmsList::class.java.name, conversation.component!!.className)
        assertEquals("+447911123456", conversation.getStringExtra("number"))

        val newMessage = smsButtonOfSpeedDial("+33612345678", "0.03")!!
        assertEquals(NewSms::class.java.name, newMessage.component!!.className)
        assertEquals("+33612345678", newMessage.getStringExtra("number"))

        // A number that is not valid opens the SMS list.
        assertEquals(MainSmsList::class.java.name, smsButtonOfSpeedDial("12345", "0.02")!!.component!!.className)

        // "/sms" marks a destination without SMS: only a message shows.
        assertNull(smsButtonOfSpeedDial("+447911123456", "/sms"))
        // The toast's text is the sms_not_available string.
        assertEquals(context.getString(R.string.sms_not_available), ShadowToast.getTextOfLatestToast())
    }

    /**
     * The text of the most recent dialog, which NewSms uses for its refusals.
     */
    private fun dialogText(): String = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_text).text.toString()

    @Test
    fun aNewMessageGoesNowhereWithoutRecipientsOrToANumberThatIsNotValid() {
        logIn()
        loadCountries()
        // Built without extras, so there are no recipients.
        val empty = Robolectric.buildActivity(NewSms::class.java).setup().get()
        empty.bodyET.setText("hello")
        empty.sendSmsTV.performClick()
        // The refusal is a dialog; the screen stays open.
        assertEquals(context.getString(R.string.choose_receivers), dialogText())
        assertFalse(empty.isFinishing)

        // A number handed over as SpeedDialMore's SMS button does becomes a chip; this one is in a range no line gets.
        val intent = Intent(context, NewSms::class.java).putExtra("number", "+447700900123").putExtra("content_sms", "")
        val newSms = Robolectric.buildActivity(NewSms::class.java, intent).setup().get()
        // A number passed in the intent becomes the single selected recipient.
        runUntil("the recipient chip") { newSms.selectedNumbers.size == 1 }
        newSms.bodyET.setText("hello")
        newSms.sendSmsTV.performClick()
        assertEquals(context.getString(R.string.choose_one_valid_number), dialogText())
        assertFalse(newSms.isFinishing)
        assertNull(shadowOf(newSms).nextStartedActivity)
        // The rejected message was never stored.
        assertTrue(storedSms("+447700900123").isEmpty())
    }

    @Test
    fun aNumberWithTheInternationalPrefixOpensTheConversationStoredUnderItsFormattedNumber() {
        // No session is needed here: the thread is seeded locally and no server call is made.
        runBlocking(Dispatchers.IO) {
            SmsRepository(context).smsDao.threadInsertionAdapter.insertAndReturnId(SmsThread(0).apply {
                number = "+447911123456"; contactName = "Anna"; text = "hi"; timeStamp = 1L
            })
        }
        val manageSms = ((context as BaseClass).generatedComponent() as AppComponent).manageSmsProvider.get()
        // Spaces are dropped and the 00 prefix becomes a plus, so 0044 7911 123456 matches the
        // thread stored as +447911123456 and opens its conversation.
        val opened = manageSms.createSmsIntent(context, "0044 7911 123456")
        assertEquals(CustomSmsList::class.java.name, opened.component!!.className)
        assertEquals("+447911123456", opened.getStringExtra("number"))
    }
}
