/*
 * Exercises SIP from the main screen against BackendServer and pjsua2 under Robolectric. The tests
 * read registration and call state from MainActivity's static fields. Each test logs in, puts a
 * variant of the server's SIP account into BaseClass.provisioningInfo, then builds MainActivity.
 * The three cases are a full call placed from the dial pad, no registration and no call without
 * credentials, and the pjsip log going from the pjsipLog preferences through SipLogWorker to the
 * server.
 */
package app.sip

import android.Manifest
import android.content.Context
import android.widget.TextView
import androidx.startup.InitializationProvider
import androidx.work.Data
import androidx.work.WorkerFactory
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import backend.BackendServer
import com.google.gson.Gson
import com.melnerio.R
import com.melnerio.model.ProvisioningInfo
import com.melnerio.tools.BaseClass
import com.melnerio.tools.SipLogWorker
import com.melnerio.ui.InCallScreen
import com.melnerio.ui.MainActivity
import com.melnerio.ui.ServerScreenTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.pjsip.pjsua2.pjsip_inv_state
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.UUID
import java.util.concurrent.Executor

/** SIP registration, calls and the pjsip log, from the main screen against the stand-in server and pjsua2. */
@RunWith(RobolectricTestRunner::class)
class SipTest : ServerScreenTest(resetSip = true, looperRounds = 100) {
    /** Logs in on the server and opens the main screen with the SIP account [provisioning] makes of the server's. */
    private fun startMainScreen(provisioning: (ProvisioningInfo) -> ProvisioningInfo): ActivityController<MainActivity> {
        // provisioningInfo is set before the activity is built, so the startup SIP setup uses the
        // altered account. The !! fails at once if the login answer carries no account.
        BaseClass.provisioningInfo = provisioning(logIn().provisioningInfo!!)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Copies every field but the last, so the account differs from the server's only in its level.
     */
    private fun withLevel(info: ProvisioningInfo, level: Int) =
        ProvisioningInfo(info.domain, info.proxy, info.transport, info.username, info.password, level)

    @Test
    fun aCallFromTheDialPadIsConfirmedMutedAndHungUp() {
        val main = startMainScreen { it }.get()
        // Status 1 appears once the account registers; the credential-less case below stays at 0.
        runMainLooperUntil { MainActivity.registrationStatus == 1 }
        assertEquals(1, MainActivity.registrationStatus)

        // The permission is granted before the click, so the call path runs with microphone
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // single() fails if MainActivity holds no DialPadFragment or more than one.
        val dialPad = main.supportFragmentManager.fragments.filterIsInstance<DialPadFragment>().single()
        dialPad.dialedNumberET.setText("442030000001")
        dialPad.requireView().findViewById<android.view.View>(R.id.call).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(InCallScreen::class.java.name, intent.component!!.className)
        // The dialled digits go unchanged into a SIP URI on the provisioned domain, with the
        // transport as a URI parameter.
        assertEquals("sip:442030000001@sip.localhost;transport=udp", intent.getStringExtra("buddyUri"))

        // Robolectric only records started activities, so InCallScreen is built by hand from the
        // captured intent.
        val screen = Robolectric.buildActivity(InCallScreen::class.java, intent).setup().get()
        // sipService can be null and info can throw while the call is being set up; runCatching
        // maps both to null so the loop keeps waiting.
        runMainLooperUntil { runCatching { MainActivity.sipService!!.info.state }.getOrNull() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED }
        val call = MainActivity.sipService!!
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED, call.info.state)
        // Before muting, pjsua2's dump of the call shows a non-zero level towards the call.
        assertTrue(call.dump(true, "").contains("level to call 1.50"))
        // No second call while one is in progress.
        dialPad.startCall("442030000002")
        // With a call already in sipService, startCall starts no further InCallScreen.
        assertNull(shadowOf(main).nextStartedActivity)

        // Mute: the level of what the far end hears from this side drops to 0.
        screen.findViewById<android.view.View>(R.id.ics_mute).performClick()
        // The loop waits until the dump reports the new level.
        runMainLooperUntil { call.dump(true, "").contains("level to call 0.00") }
        // The microphone stays connected to the call; only its level drops.
        assertTrue(call.dump(true, "").contains("microphone to call: yes"))
        // The mute button's label switches to the unmute text.
        assertEquals(screen.getString(R.string.ics_unmute), screen.findViewById<TextView>(R.id.ics_mute_text).text)

        // Hang up: BYE ends the call at once; SipCall clears the active call on DISCONNECTED.
        screen.findViewById<android.view.View>(R.id.ics_end_call).performClick()
        runMainLooperUntil { MainActivity.sipService == null }
        assertNull(MainActivity.sipService)
        assertTrue(screen.isFinishing)
        // Reading info from the ended call now throws.
        assertTrue(runCatching { call.info }.isFailure)
    }

    @Test
    fun withoutCredentialsNoAccountRegistersAndNoCallIsPlaced() {
        // The server's answer without user name and password, read as the API client reads it.
        val json = "{\"domain\":\"sip.localhost\",\"proxy\":\"sip.localhost\",\"transport\":\"udp\",\"debug_level\":1}"
        // Gson leaves fields missing from the JSON null, so this account has no user name or
        // password.
        val main = startMainScreen { Gson().fromJson(json, ProvisioningInfo::class.java) }.get()
        ShadowLooper.idleMainLooper()
        assertEquals(0, MainActivity.registrationStatus)
        // No SIP callback is installed when no account registers.
        assertNull(MainActivity.sipCallback)

        // With no registration, placeCall shows the registration-failed dialog instead of starting
        // InCallScreen.
        main.utilities.placeCall(main, "442030000001", "DialPad")
        assertNull(shadowOf(main).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(main.getString(R.string.error_reg_failed_title), dialog.findViewById<TextView>(R.id.dialog_title).text)
    }

    @Test
    fun thePjsipLogIsKeptInPrefsAndSipLogWorkerSendsIt() {
        // The pjsip log builds up under pjsipLog_message in this preferences file.
        val prefs = context.getSharedPreferences("pjsipLog", Context.MODE_PRIVATE)
        // Robolectric starts no provider of the manifest; this one sets WorkManager up, as on a device.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.melnerio.androidx-startup")
        // A copy of the server's account with its level set to 4.
        val main = startMainScreen { withLevel(it, 4) }
        runMainLooperUntil { MainActivity.registrationStatus == 1 }
        val log = prefs.getString("pjsipLog_message", "")!!
        // The log text is passed as the assertion message, so a failure prints what was kept.
        assertTrue(log, log.contains("registration success, status=200"))
        // Entries are stored without blank lines between them.
        assertFalse(log.contains("\n\n"))

        // Leaving the main screen queues the upload.
        val queued = { WorkManager.getInstance(context).getWorkInfosByTag(SipLogWorker::class.java.name).get().size }
        // Earlier work may already carry the tag, so the count before leaving serves as the
        // baseline.
        val before = queued()
        // Pausing and stopping MainActivity enqueues exactly one more upload.
        main.pause().stop()
        assertEquals(before + 1, queued())

        // Runs each task on the calling thread, so the worker below runs synchronously.
        val direct = Executor { it.run() }
        // Built by hand so SipLogWorker can be created outside WorkManager. The two updaters
        // return futures that never complete.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0,
            direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        // doWork hands the log over and empties the stored text.
        SipLogWorker(context, params).doWork()
        assertEquals("", prefs.getString("pjsipLog_message", null))
        @Suppress("UNCHECKED_CAST")
        val sent = BackendServer::class.java.getDeclaredField("debugLogs").apply { isAccessible = true }.get(backend) as List<String>
        // The text reaches the server after doWork returns, so the loop waits for it.
        runMainLooperUntil { sent.isNotEmpty() }
        // There is exactly one upload, and it carries the text as stored before the worker cleared
        // it.
        assertEquals(listOf(log), sent)
    }
}
