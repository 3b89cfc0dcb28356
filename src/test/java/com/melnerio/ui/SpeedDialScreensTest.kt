/*
 * Drives the speed-dial screens end to end with the server the tests log into. A speed dial is put
 * on the server through the API, the main screen's tab shows it, and the user edits or deletes it
 * through SpeedDialMore and SetSpeedDial; the tests then read the server's list back. The tests
 * share the lazily built api and the helpers loadCountries and runUntil. loadCountries runs before
 * any screen that looks up a number's country, and every wait pumps the main looper through
 * runUntil. Server slots with an empty number count as unset and are filtered out before any
 * check.
 */
package com.melnerio.ui

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Button
import app.sip.SpeedDialFragment
import app.ui.calls.SpeedDialHolder
import com.melnerio.R
import com.melnerio.model.RequestGeneral
import com.melnerio.retrofit.RetrofitApi
import com.melnerio.tools.BaseClass
import data.PreferencesRepository
import di.AppComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The speed-dial tab of the main screen and SetSpeedDial, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SpeedDialScreensTest : ServerScreenTest(looperRounds = 300) {
    /**
     * Built on first use, so a test that never calls the API builds no client.
     */
    private val api by lazy { RetrofitApi("Android/test").getApi(context) }

    /** The country list that the app keeps from the server (ApiCalls.getAllCountryCodes) and SpeedDialMore reads. */
    private fun loadCountries() {
        ((context as BaseClass).generatedComponent() as AppComponent).apiCallsProvider.get().getAllCountryCodes(context)
        // The fetch answers asynchronously, so the loop polls the stored list until a lookup of
        // "44" succeeds. runBlocking on Dispatchers.IO lets the condition call the suspend lookup
        // from inside the looper loop.
        runUntil("the country list") { runBlocking(Dispatchers.IO) { PreferencesRepository(context).getCountryByNumber("44") } != null }
    }

    /** [runMainLooperUntil], failing the test with [what] if the condition never holds. */
    private fun runUntil(what: String, condition: () -> Boolean) {
        // runMainLooperUntil returns false when it gives up; fail turns that into a message naming
        // what never happened, instead of a later null or assertion error.
        if (!runMainLooperUntil(condition)) fail("Timed out waiting for $what")
    }

    /**
     * Reads the row at adapter position 0, which holds slot 1 in these tests; it is null while the
     * RecyclerView has not bound that position, which is why callers poll on it.
     */
    private fun SpeedDialFragment.row(): SpeedDialHolder? = speedDialsLV.findViewHolderForAdapterPosition(0) as SpeedDialHolder?

    @Test
    fun aSpeedDialEditedFromItsScreenInTheSpeedDialTabReachesTheServerAndTheTabWithItsRate() {
        val token = logIn().sessionToken!!
        // Slot 1 is stored on the server before any screen starts, so the main screen loads it on
        // opening.
        api.setSpeedDial("mobile_api", RequestGeneral("setSpeedDial", listOf(token, "1", "+442071234567", "Anna"))).blockingFirst()
        // This preference and the telephony feature below set up the state that the row's action
        // depends on later; the file name and key must match what the app reads.
        context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE).edit().putBoolean("enabled", true).apply()
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        loadCountries()

        // SplashScreen starts its next screen asynchronously, so the test waits for it and then
        // builds MainActivity from that same intent, extras included.
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        runUntil("the main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // single() fails the test if the main screen holds no SpeedDialFragment or more than one.
        val tab = main.supportFragmentManager.fragments.filterIsInstance<SpeedDialFragment>().single()
        runUntil("the speed dial row") { tab.row()?.nameView?.text?.toString() == "Anna" }

        // With offline calling on, the row's action opens the speed dial's screen; its menu edits it.
        shadowOf(main).clearNextStartedActivities()
        // Earlier started intents were cleared just before, so the nextStartedActivity read below
        // is the one this click opens.
        tab.row()!!.actionView.performClick()
        val more = Robolectric.buildActivity(SpeedDialMore::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("+442071234567", more.phoneNumber)
        shadowOf(more).clickMenuItem(R.id.menu_item)
        val editIntent = shadowOf(more).nextStartedActivity
        assertEquals(SetSpeedDial::class.java.name, editIntent.component!!.className)
        val edit = Robolectric.buildActivity(SetSpeedDial::class.java, editIntent).setup().get()
        // The slot, 1, reaches SetSpeedDial through the edit intent built by SpeedDialMore.
        assertEquals("1", edit.digitView.text.toString())

        edit.nameET.setText("Bob")
        edit.numberET.setText("+33612345678")
        // normalizedNumber is updated after typing and drops the plus, so "+33612345678" becomes
        // "33612345678"; the save waits for it.
        runUntil("the typed number") { edit.normalizedNumber == "33612345678" }
        edit.findViewById<Button>(R.id.set_sd_btn_save).performClick()
        // Saving goes to the server, and the screen finishes only once the save completes; that is
        // why the toast is checked after this wait.
        runUntil("the saved speed dial") { edit.isFinishing }
        assertEquals(context.getString(R.string.speed_dial_saved), ShadowToast.getTextOfLatestToast())

        // The filter plus single() require exactly one filled slot on the server, so the edit
        // replaced Anna in slot 1 rather than adding a second entry.
        val onServer = api.getSpeedDials("mobile_api", "h", RequestGeneral("getSpeedDials", listOf(token))).blockingFirst().single { it.number != "" }
        assertEquals("1", onServer.position)
        assertEquals("Bob", onServer.name)
        // The server keeps the number as typed, with its plus sign, not the normalized form.
        assertEquals("+33612345678", onServer.number)
        // The tab lists it from the local database, with the call rate the server gave for France.
        runUntil("the edited row") { tab.row()?.nameView?.text?.toString() == "Bob" }
        assertEquals("0.03", tab.row()!!.typeView.text.toString())
    }

    /**
     * Drops the slots whose number is empty, so an empty result means that no speed dial is saved.
     */
    private fun serverSpeedDials(token: String) =
        api.getSpeedDials("mobile_api", "h", RequestGeneral("getSpeedDials", listOf(token))).blockingFirst().filter { it.number != "" }

    @Test
    fun setSpeedDialSendsNothingWithoutANameOrWithATooShortNumberAndRemovesWhatItSaved() {
        val token = logIn().sessionToken!!
        loadCountries()
        val component = (context as BaseClass).generatedComponent() as AppComponent
        // The component's manageSpeedDialsProvider gives the object that opens SetSpeedDial for a
        // slot; caller is a bare Activity whose next started intent is that screen.
        val speedDials = component.manageSpeedDialsProvider.get()
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // A free slot, as the speed-dial list opens it.
        speedDials.editSpeedDial("3", "", "", caller)
        val edit = Robolectric.buildActivity(SetSpeedDial::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        val save = edit.findViewById<Button>(R.id.set_sd_btn_save)

        edit.numberET.setText("+33612345678")
        runUntil("the typed number") { edit.normalizedNumber == "33612345678" }
        // With no name the save is refused on the screen itself, so the error can be checked at
        // once without waiting.
        save.performClick()
        assertEquals(context.getString(R.string.invalid_name), edit.nameTIL.error)

        edit.nameET.setText("Bob")
        // Five digits is too short, so the next save shows invalid_number.
        edit.numberET.setText("12345")
        runUntil("the typed number") { edit.normalizedNumber == "12345" }
        save.performClick()
        assertEquals(context.getString(R.string.invalid_number), edit.numberTIL.error)
        // Neither refused save reached the server.
        assertTrue(serverSpeedDials(token).isEmpty())

        edit.numberET.setText("+33612345678")
        runUntil("the typed number") { edit.normalizedNumber == "33612345678" }
        // With a valid name and number the save goes through into slot 3, which becomes the only
        // filled slot on the server.
        save.performClick()
        runUntil("the saved speed dial") { edit.isFinishing }
        assertEquals("3", serverSpeedDials(token).single().position)

        // Opened again on the saved speed dial, its delete button removes it from the server.
        speedDials.editSpeedDial("3", "Bob", "+33612345678", caller)
        // Reopened with a name and number, the screen offers the delete button for that slot.
        val again = Robolectric.buildActivity(SetSpeedDial::class.java, shadowOf(caller).nextStartedActivity).setup().get()
        again.findViewById<Button>(R.id.set_sd_btn_delete).performClick()
        // The removal is a server call too; the screen finishes once it completes.
        runUntil("the removed speed dial") { again.isFinishing }
        assertEquals(context.getString(R.string.speed_dial_removed), ShadowToast.getTextOfLatestToast())
        assertTrue(serverSpeedDials(token).isEmpty())
    }

    @Test
    fun setSpeedDialOpensOnADigitWithoutANumber() {
        // Only a digit extra is given, with no number and no login, and the screen still opens on
        // that digit with an empty number field.
        val intent = android.content.Intent(context, SetSpeedDial::class.java).putExtra("digit", "4")
        val edit = Robolectric.buildActivity(SetSpeedDial::class.java, intent).setup().get()
        assertEquals("4", edit.digitView.text.toString())
        assertEquals("", edit.numberET.text.toString())
    }
}
