/*
 * Drives the call, recents and contacts screens for a logged-in user on top of ServerScreenTest,
 * which here also resets the view-model factory and the SIP stack between tests. A call starts
 * from MainActivity's dial pad once the SIP account has registered, and the intent it starts leads
 * to MicrophonePermission or straight to InCallScreen. Recent calls are saved through
 * PreferencesRepository and read back by RecentCallsFragment and CallInfo. Contacts come from the
 * DeviceContacts provider of ContactsScreensTest. Most steps wait with runMainLooperUntil, because
 * the screens load their data off the main thread and post the results back.
 */
package com.melnerio.ui

import android.Manifest
import android.provider.ContactsContract
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.sip.DialPadFragment
import app.sip.RecentCallsFragment
import app.ui.calls.RecentCallHolder
import com.melnerio.R
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.model.ProvisioningInfo
import com.melnerio.tools.BaseClass
import com.melnerio.ui.contact.ContactsList
import com.melnerio.ui.contact.ContactsScreensTest.DeviceContacts
import data.PreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.pjsip.pjsua2.pjsip_inv_state
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Calls, recent calls and contacts from the screens: the in-call keypad, the callee, the recents row, a recent call's details, the contacts search. */
@RunWith(RobolectricTestRunner::class)
class CallsAndContactsTest : ServerScreenTest(resetViewModelFactory = true, resetSip = true) {
    /**
     * Set before each test by logInTheSeededUser.
     */
    private lateinit var provisioning: ProvisioningInfo

    @Before
    fun logInTheSeededUser() {
        // The provisioning from login is kept, and callFromTheDialPad puts it into the static
        // BaseClass.provisioningInfo before MainActivity starts.
        provisioning = logIn().provisioningInfo!!
    }

    /** The main screen with the SIP account registered, and the call screen it opens for [number] from the dial pad. */
    private fun callFromTheDialPad(number: String): Pair<MainActivity, android.content.Intent> {
        BaseClass.provisioningInfo = provisioning
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The main screen registers the SIP account on start; the test waits for that before
        // dialling, so the call goes out on a registered account.
        runMainLooperUntil { MainActivity.registrationStatus == 1 }
        // The call single() fails the test if the main screen holds no dial pad or more than one.
        val dialPad = main.supportFragmentManager.fragments.filterIsInstance<DialPadFragment>().single()
        dialPad.dialedNumberET.setText(number)
        dialPad.requireView().findViewById<View>(R.id.call).performClick()
        // Runs the work the click posted, so the activity the call button started is recorded
        // before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return main to shadowOf(main).nextStartedActivity
    }

    @Test
    fun afterTheMicrophonePermissionTheCallScreenShowsTheNumberCalled() {
        val (_, asked) = callFromTheDialPad("442030000001")
        // RECORD_AUDIO has not been granted in this test, so dialling first opens
        // MicrophonePermission.
        assertEquals(MicrophonePermission::class.java.name, asked.component!!.className)
        val permission = Robolectric.buildActivity(MicrophonePermission::class.java, asked).setup().get()
        permission.findViewById<View>(R.id.mp_allow_btn).performClick()
        val request = shadowOf(permission).lastRequestedPermission
        // The permission is granted on the application, and the screen's result callback is then
        // called directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // An IntArray of zeros marks every permission as granted, since PERMISSION_GRANTED is 0.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size))

        val intent = shadowOf(permission).nextStartedActivity
        assertEquals(InCallScreen::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(InCallScreen::class.java, intent).setup().get()
        assertEquals("442030000001", screen.findViewById<TextView>(R.id.ics_dst_number).text.toString())
    }

    @Test
    fun keypadDigitsPressedDuringACallReachTheCall() {
        // With RECORD_AUDIO already granted, the dial pad's intent leads straight to InCallScreen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val screen = Robolectric.buildActivity(InCallScreen::class.java, callFromTheDialPad("442030000001").second).setup().get()
        // runCatching absorbs a null sipService or a failing info read before the call exists; the
        // wait ends once the call's invite state is CONFIRMED.
        runMainLooperUntil { runCatching { MainActivity.sipService!!.info.state }.getOrNull() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED }
        val keypad = screen.findViewById<LinearLayout>(R.id.ics_dtmf_pad)
        // The DTMF pad stays hidden until the ics_keypad button is pressed.
        assertEquals(View.GONE, keypad.visibility)
        screen.findViewById<View>(R.id.ics_keypad).performClick()
        assertEquals(View.VISIBLE, keypad.visibility)

        // 1, then # (the last key of the last row); each is sent on its own thread.
        val call = MainActivity.sipService!!
        (keypad.getChildAt(0) as LinearLayout).getChildAt(0).performClick()
        // The call's dump lists the DTMF digits sent so far as one string, so each wait checks the
        // whole sequence, first "1" and then "1#".
        runMainLooperUntil { call.dump(true, "").contains("DTMF sent: 1") }
        (keypad.getChildAt(3) as LinearLayout).getChildAt(2).performClick()
        runMainLooperUntil { call.dump(true, "").contains("DTMF sent: 1#") }
        // The dump is passed as the message, so a failure shows what was actually sent.
        assertTrue(call.dump(true, ""), call.dump(true, "").contains("DTMF sent: 1#"))
    }

    @Test
    fun afterAnOfflineCallTheRecentsRowShowsTheDialledNumber() {
        // A residential country is saved first, for the offline confirmation screen to work with.
        ManageOfflineCalls.saveResidentialCountry(OfflineCallingCountry("United Kingdom", "GB", "442030000000"), context)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        val intent = android.content.Intent(context, OfflineCallingConfirmation::class.java).putExtra("number", "+441632960001")
        val confirmation = Robolectric.buildActivity(OfflineCallingConfirmation::class.java, intent).setup().get()
        // The call button is pressed only after the screen has reached callState 2.
        runMainLooperUntil { confirmation.callState == 2 }
        confirmation.callBtn.performClick()
        // The screen finishes once the offline call has been placed, and by then the call is
        // stored for the recents list.
        runMainLooperUntil { confirmation.isFinishing }

        val recents = recentsWithOneCall()
        // A view holder for position 0 exists only after the list has been laid out, which
        // recentsWithOneCall does.
        val row = recents.recentCallsLV.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("+441632960001", row.findViewById<TextView>(R.id.recentCallNumber).text.toString())
    }

    @Test
    fun callInfoShowsAndAddsTheStoredCallAndDoesNothingForAnUnknownOne() {
        val repository = PreferencesRepository(context)
        runBlocking(Dispatchers.IO) {
            // The two calls are saved in order, and CallInfo finds Bob's call, the second one,
            // under id 2.
            repository.saveCall("441632960001", "Ann", "7", 6, 1000L, 0, context, "")
            repository.saveCall("33170000001", "Bob", "8", 6, 2000L, 0, context, "")
        }
        // Opens CallInfo for a stored call through the recent_call_id extra.
        fun open(id: Long) = Robolectric.buildActivity(CallInfo::class.java,
            android.content.Intent(context, CallInfo::class.java).putExtra("recent_call_id", id)).setup().get()

        val info = open(2)
        // The number view turns visible once the call has loaded; until then the shimmer
        // placeholder shows.
        runMainLooperUntil { info.numberTV.visibility == View.VISIBLE }
        assertEquals("33170000001", info.numberTV.text.toString())
        info.addToNewContactTV.performClick()
        // Adding to a new contact starts an insert intent that carries the number in the
        // Insert.PHONE extra.
        assertEquals("33170000001", shadowOf(info).nextStartedActivity.getStringExtra(ContactsContract.Intents.Insert.PHONE))

        // An unknown call never loads: the add buttons do nothing.
        val unknown = open(99)
        // With id 99 no call loads, so the screen stays in its loading state: number invisible,
        // shimmer visible.
        runMainLooper()
        assertEquals(View.INVISIBLE, unknown.numberTV.visibility)
        assertEquals(View.VISIBLE, unknown.shimmerCallInfoNumber.visibility)
        unknown.addToNewContactTV.performClick()
        unknown.addToExistingContactTV.performClick()
        assertNull(shadowOf(unknown).nextStartedActivity)
    }

    @Test
    fun typingInTheContactsSearchLeavesOnlyTheMatchingContacts() {
        // DeviceContacts.rows is shared across tests, so it is cleared before this test's two
        // contacts are added.
        DeviceContacts.rows.clear()
        DeviceContacts.rows += listOf(arrayOf<Any>(1L, "Ann", "+441632960001"), arrayOf<Any>(2L, "Bob", "+33170000001"))
        // The provider is registered under the contacts authority, so the contacts list's queries
        // reach these rows.
        Robolectric.setupContentProvider(DeviceContacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runMainLooperUntil { main.supportFragmentManager.fragments.any { it is ContactsList && it.view != null } }
        val list = main.supportFragmentManager.fragments.filterIsInstance<ContactsList>().single()
        // The wait lets the whole unfiltered list load before any search text is typed.
        runMainLooperUntil { list.contactsAdapter.items.size == 4 }

        // The search is case-insensitive: "bo" matches "Bob" and drops "Ann".
        list.requireView().findViewById<EditText>(R.id.search).setText("bo")
        runMainLooperUntil { list.contactsAdapter.items.size == 1 }
        assertEquals(listOf("Bob"), list.contactsAdapter.items.map { it.name })
        // The close icon for clearing the search shows while search text is present.
        assertEquals(View.VISIBLE, list.closeIconImg.visibility)
    }

    @Test
    fun theDeleteEntryOfARecentCallsMenuRemovesTheCall() {
        runBlocking(Dispatchers.IO) { PreferencesRepository(context).saveCall("441632960001", "Ann", "7", 6, 1000L, 0, context, "") }
        val recents = recentsWithOneCall()
        (recents.recentCallsLV.findViewHolderForAdapterPosition(0) as RecentCallHolder).itemLayout.performLongClick()

        // A long press on the row opens an AlertDialog, and its list view holds the menu entries.
        val menu = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The delete entry is found by its label, so the test does not depend on where it sits in
        // the menu.
        val delete = (0 until menu.adapter.count).first { menu.adapter.getItem(it) == context.getString(R.string.delete) }
        menu.performItemClick(null, delete, 0)
        // Choosing delete removes the call from the adapter at once, leaving zero rows.
        assertEquals(0, recents.recentCallsAdapter.itemCount)
    }

    @Test
    fun aDeniedMicrophoneShowsTheWayToTheSettings() {
        // The buddyUri extra passes the number, just as the dial pad's intent would.
        val intent = android.content.Intent(context, MicrophonePermission::class.java).putExtra("buddyUri", "442030000001")
        val permission = Robolectric.buildActivity(MicrophonePermission::class.java, intent).setup().get()
        permission.findViewById<View>(R.id.mp_allow_btn).performClick()
        val request = shadowOf(permission).lastRequestedPermission
        // Both the microphone and the phone state denied.
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { -1 })
        // After both permissions are denied, the settings panel becomes visible.
        assertEquals(View.VISIBLE, permission.settingsRL.visibility)
    }

    /** The main screen's recent calls, laid out once their one row has loaded. */
    private fun recentsWithOneCall(): RecentCallsFragment {
        // Builds a fresh main screen and waits until its recents fragment has a view and its one
        // stored call has loaded.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        runMainLooperUntil { main.supportFragmentManager.fragments.filterIsInstance<RecentCallsFragment>().any { it.view != null } }
        val recents = main.supportFragmentManager.fragments.filterIsInstance<RecentCallsFragment>().single()
        runMainLooperUntil { recents.recentCallsAdapter.itemCount == 1 }
        // Without a measure and a layout pass the RecyclerView creates no rows, and
        // findViewHolderForAdapterPosition would return null.
        recents.recentCallsLV.measure(0, 0)
        recents.recentCallsLV.layout(0, 0, 480, 1600)
        return recents
    }
}
