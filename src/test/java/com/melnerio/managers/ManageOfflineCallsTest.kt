/*
 * Checks when ManageOfflineCalls keeps offline calling on and how it prompts, using Robolectric
 * shadows for telephony, connectivity and the package manager. Offline calling is enabled while a
 * SIM country is set. A later checkOfflineCallingPrompt compares the current country with it. A
 * match goes straight to OfflineCallingConfirmation; a different country switches the feature off
 * and asks again through a dialog. Without a network, placeCall offers an offline call only on a
 * device with telephony.
 */
package com.melnerio.managers

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.melnerio.tools.BaseClass
import com.melnerio.ui.OfflineCalling
import com.melnerio.ui.OfflineCallingConfirmation
import com.melnerio.ui.SuggestOfflineCalling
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "en-rUS")
class ManageOfflineCallsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val component = (app as BaseClass).generatedComponent() as AppComponent
    private val offline = component.offlineCallsManager()
    private val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
    /**
     * The activity is set up, so dialogs can show on it and the activities it starts are recorded.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * The cast fails if the latest dialog is not an AppCompat AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** The dialog runs a button's listener from the main looper. */
    private fun click(button: Int) {
        latestDialog().getButton(button).performClick()
        // Without this idle the listener has not run yet, and the started activity would not be
        // recorded.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withoutASimCountryACdmaPhonesHomeOperatorTellsTheCountry() {
        telephony.setSimCountryIso("de")
        // Offline calling is enabled while the SIM reports Germany.
        offline.enableOfflineCalling()
        // An empty SIM country forces the check to fall back on the CDMA home operator.
        telephony.setSimCountryIso("")
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA)
        // MCC 262 is Germany, so the country has not changed and the call goes to the confirmation.
        ShadowSystemProperties.override("ro.cdma.home.operator.numeric", "26201")
        offline.checkOfflineCallingPrompt(activity, "+49301234567")
        // The country matches, so the confirmation screen opens and the number is passed on.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(OfflineCallingConfirmation::class.java.name, next.component!!.className)
        assertEquals("+49301234567", next.getStringExtra("number"))
        assertTrue(ManageOfflineCalls.isOfflineCallingEnabled(app))
    }

    @Test
    fun inAnotherCountryOfflineCallingIsSwitchedOffAndTheUserAskedAgain() {
        telephony.setSimCountryIso("de")
        offline.enableOfflineCalling()
        // The SIM now reports France, so the country differs from the one at enabling.
        telephony.setSimCountryIso("fr")
        offline.checkOfflineCallingPrompt(activity, "+49301234567")
        // The feature is off before any answer, and nothing is started until the dialog is
        // answered.
        assertFalse(ManageOfflineCalls.isOfflineCallingEnabled(app))
        assertNull(shadowOf(activity).nextStartedActivity)
        // Accepting the dialog opens OfflineCalling to set it up again.
        click(DialogInterface.BUTTON_POSITIVE)
        assertEquals(OfflineCalling::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        offline.disableOfflineCalling()
        // With offline calling off, the check still prompts; declining starts nothing.
        offline.checkOfflineCallingPrompt(activity, "+49301234567")
        click(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun withoutANetworkOnlyAPhoneIsOfferedAnOfflineCall() {
        // A null active network means there is no connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val packages = shadowOf(app.packageManager)
        val useful = component.useful()

        // Without telephony, offline calling is unavailable and the no-network dialog hides its
        // positive button.
        packages.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false)
        assertFalse(offline.isOfflineCallingAvailable(app))
        useful.placeCall(activity, "+49301234567", "dialpad")
        assertEquals(View.GONE, latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).visibility)

        packages.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        assertTrue(offline.isOfflineCallingAvailable(app))
        useful.placeCall(activity, "+49301234567", "dialpad")
        // With telephony, the dialog's positive button opens SuggestOfflineCalling and passes the
        // number on.
        click(DialogInterface.BUTTON_POSITIVE)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SuggestOfflineCalling::class.java.name, next.component!!.className)
        assertEquals("+49301234567", next.getStringExtra("number"))
    }
}
