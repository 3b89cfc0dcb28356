/*
 * Walks offline calling end to end against the local server. The main screen stores the offered
 * countries in the offline_calling preferences, OfflineCallingCountries picks the residential
 * country, the status switch turns the feature on, AddNewPinless saves a number, and
 * OfflineCallingConfirmation dials. Each screen is built from the intent its predecessor queued on
 * its shadow, so the tests follow the app's own navigation and extras. The other two tests cover a
 * duplicate number that the server rejects and that is then deleted from its row, and a
 * confirmation that will not call without an access number or for a number the server will not
 * forward.
 */
package com.melnerio.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melnerio.R
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.retrofit.RetrofitApi
import com.melnerio.tools.BaseClass
import di.AppComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Offline calling: choosing the country, switching it on, adding a number, and a call through the access number. */
@RunWith(RobolectricTestRunner::class)
class OfflineCallingTest : ServerScreenTest(resetViewModelFactory = true, user = "user@example.com") {
    /**
     * A getter, so every use reads the current test's application and its generated component
     * rather than one captured at construction.
     */
    private val component get() = (RuntimeEnvironment.getApplication() as BaseClass).generatedComponent() as AppComponent

    /**
     * Lays the list out 480 wide and 1600 high so that position 0 has a bound holder; the !! fails
     * the test if the list is empty.
     */
    private fun firstRow(list: RecyclerView): View {
        list.measure(0, 0)
        list.layout(0, 0, 480, 1600)
        return list.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /** Opens AddNewPinless from the offline calling screen and saves the number typed there. */
    private fun addNumber(calling: OfflineCalling, number: String): AddNewPinless {
        calling.findViewById<View>(R.id.oc_number_add_new_container).performClick()
        // The tap queued an intent on the shadow of the calling screen; building AddNewPinless
        // from it gives that screen the extras OfflineCalling passed.
        val add = Robolectric.buildActivity(AddNewPinless::class.java, shadowOf(calling).nextStartedActivity).setup().get()
        add.findViewById<EditText>(R.id.add_pinless_number).setText(number)
        // The save button is clicked only once siteCountryLiveData has a value, so the save runs
        // with the site country already loaded.
        runMainLooperUntil { add.viewModel.siteCountryLiveData.value != null }
        add.saveBtn.performClick()
        return add
    }

    @Test
    fun aCountryIsChosenOfflineCallingSwitchedOnANumberAddedAndCalledThroughTheAccessNumber() {
        // A fresh install on a phone: the main screen fetches the offered countries while offline calling is still off.
        component.apiCallsProvider.get().getAllCountryCodes(context)
        // Makes Robolectric's PackageManager report telephony, so the screens see the device as a
        // phone.
        shadowOf(context.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        assertFalse(ManageOfflineCalls.isOfflineCallingEnabled(context))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val offlinePrefs = context.getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
        // The main screen writes available_countries only after the server answers, so the test
        // waits for that key before opening OfflineCalling.
        runMainLooperUntil { offlinePrefs.contains("available_countries") }
        assertTrue(offlinePrefs.contains("available_countries"))
        val callingController = Robolectric.buildActivity(OfflineCalling::class.java).setup()
        val calling = callingController.get()
        // Gives OfflineCalling three seconds of looper time to load its state before the selector
        // is tapped.
        runMainLooper()
        calling.findViewById<View>(R.id.oc_country_selector).performClick()
        val countriesIntent = shadowOf(calling).nextStartedActivity
        val countries = Robolectric.buildActivity(OfflineCallingCountries::class.java, countriesIntent).setup().get()
        runMainLooperUntil { countries.countriesLV.adapter != null }
        firstRow(countries.countriesLV).performClick()
        // Picking a row finishes the countries screen at once. The chosen country reaches the
        // calling screen later, hence the wait, and the first row is expected to be United
        // Kingdom.
        assertTrue(countries.isFinishing)
        runMainLooperUntil { calling.residentialCountry != null }
        assertEquals("United Kingdom", calling.residentialCountry!!.countryName)

        // The switch sets the enabled flag without a server round trip, so it is asserted right
        // away.
        calling.statusSwitch.performClick()
        assertTrue(ManageOfflineCalls.isOfflineCallingEnabled(context))

        val add = addNumber(calling, "+441632960001")
        runMainLooperUntil { add.isFinishing }
        assertTrue(add.isFinishing)
        // The check uses contains on the digits without the plus, so it holds whether or not the
        // stored form keeps the plus sign.
        assertTrue(offlinePrefs.getString("pinless_numbers", "")!!.contains("441632960001"))
        // Back on the offline calling screen, the list shows the added number.
        callingController.pause().resume()
        runMainLooperUntil { calling.offlineNumbers.size == 1 }
        assertEquals(View.VISIBLE, calling.numbersList.visibility)
        assertEquals("+441632960001", firstRow(calling.numbersList).findViewById<TextView>(R.id.pinless_number).text.toString())

        // A call to that number goes through the confirmation, which dials the access number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // The prompt does not dial; it starts OfflineCallingConfirmation from the calling screen,
        // so its intent is read from that screen's shadow.
        component.offlineCallsManager().checkOfflineCallingPrompt(calling, "+441632960001")
        val confirmIntent = shadowOf(calling).nextStartedActivity
        val confirmation = Robolectric.buildActivity(OfflineCallingConfirmation::class.java, confirmIntent).setup().get()
        runMainLooper()
        confirmation.callBtn.performClick()
        runMainLooperUntil { confirmation.isFinishing }
        // The dialled intent carries the access number saved with the country, not the number
        // being called. ACTION_CALL is why CALL_PHONE was granted above.
        val dialled = shadowOf(confirmation).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, dialled.action)
        assertEquals("tel:442030000000", dialled.data.toString())
    }

    @Test
    fun aNumberAddedTwiceGetsTheServersMessageAndItsRowsDeleteButtonDeletesItOnTheServer() {
        component.apiCallsProvider.get().getAllCountryCodes(context)
        // Saves the country directly, skipping the countries screen, so the test starts with an
        // access number already set.
        ManageOfflineCalls.saveResidentialCountry(OfflineCallingCountry("United Kingdom", "GB", "442030000000"), context)
        val callingController = Robolectric.buildActivity(OfflineCalling::class.java).setup()
        val calling = callingController.get()
        runMainLooperUntil { calling.residentialCountry != null }
        val first = addNumber(calling, "+441632960001")
        runMainLooperUntil { first.isFinishing }
        // The second save of the same number gets the server's refusal, shown as the error on
        // numberLayout, and the screen stays open.
        val again = addNumber(calling, "+441632960001")
        runMainLooperUntil { again.numberLayout.error != null }
        assertEquals("This number is already added.", again.numberLayout.error.toString())

        callingController.pause().resume()
        runMainLooperUntil { calling.offlineNumbers.size == 1 }
        firstRow(calling.numbersList).findViewById<View>(R.id.pinless_number_delete).performClick()
        // Deleting the only row shows the empty view and hides the list.
        runMainLooperUntil { calling.numberEmptyList.visibility == View.VISIBLE }
        assertEquals(View.GONE, calling.numbersList.visibility)
        val token = context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("session_token", "")
        // The server is queried directly with the stored session token to prove the number was
        // removed there, not just from the screen.
        val left = RetrofitApi("Android/test").getApi(context).getPinlessNumbers("mobile_api", token).blockingFirst()
        assertFalse(left.numbers!!.contains("+441632960001"))
    }

    @Test
    fun noCallIsPlacedWithoutAnAccessNumberOrForANumberTheServerCannotForward() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // A template intent; each confirmation gets a copy made with Intent(intent), so the number
        // extras of the two screens never mix.
        val intent = Intent(context, OfflineCallingConfirmation::class.java)
        // No residential country chosen yet: there is no access number to dial.
        val first = Robolectric.buildActivity(OfflineCallingConfirmation::class.java, Intent(intent).putExtra("number", "+441632960001")).setup().get()
        // Both confirmations are checked only after callState reaches 4, once the screen has
        // settled its state.
        runMainLooperUntil { first.callState == 4 }
        assertFalse(first.callBtn.isEnabled)
        assertEquals(first.getString(R.string.not_eligible_offline_calling), first.errorTV.text.toString())

        // A country with an access number, but the server refuses to forward this number.
        ManageOfflineCalls.saveResidentialCountry(OfflineCallingCountry("United Kingdom", "GB", "442030000000"), context)
        // The same access number as the first test, but a number the server refuses to forward.
        val second = Robolectric.buildActivity(OfflineCallingConfirmation::class.java, Intent(intent).putExtra("number", "+999123456789")).setup().get()
        runMainLooperUntil { second.callState == 4 }
        second.callBtn.performClick()
        runMainLooper()
        assertEquals("Calls to this number cannot go through an access number.", second.errorTV.text.toString())
        // After the refusal, nothing was dialled.
        assertNull(shadowOf(second).nextStartedActivity)
    }
}
