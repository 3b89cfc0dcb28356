/*
 * Runs sendSmsTask and SendPendingSms through an SmsViewModel built by hand on BackendServer, then
 * checks the status stored for each message. A sent message is pending, becomes delivered after
 * the status check, and a number the server rejects is stored as failed. Before each test the
 * server starts on a free port and its URL goes into api.base.url. A user then logs in, and the
 * session token is saved in the settings preferences.
 */
package app.viewmodel.tasks

import android.app.Activity
import android.content.Context
import backend.BackendServer
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageCountries
import com.melnerio.managers.ManageNumbers
import com.melnerio.model.RequestGeneral
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.retrofit.RetrofitApi
import com.melnerio.ui.viewmodels.SmsViewModel
import data.PreferencesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import logging.AppLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Sending an SMS against the stand-in server of stubs/backend, then checking its status. */
@RunWith(RobolectricTestRunner::class)
class SendSmsTaskTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var backend: BackendServer
    private lateinit var viewModel: SmsViewModel
    private lateinit var activity: Activity

    @Before
    fun start() {
        // Port 0 lets the system pick a free port; baseUrl reports the one taken.
        backend = BackendServer.start(0)
        // Set before any request, so RetrofitApi reaches this server.
        System.setProperty("api.base.url", backend.baseUrl())
        val retrofitApi = RetrofitApi("Android/test")
        val request = RequestGeneral("authenticate", listOf("user@example.com", "secret"))
        // blockingFirst waits for the login answer, and !! fails the setup if it carries no token.
        val token = retrofitApi.getApi(app).authenticate("mobile_api", "h", request).blockingFirst().sessionToken!!
        // apply updates the in-memory preferences at once, so the token is readable immediately
        // even though the disk write is asynchronous.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("session_token", token).apply()
        viewModel = SmsViewModel(
            app, PreferencesRepository(app), ManageContacts(), ManageNumbers(), ManageCountries(app),
            ApiCallsRef(app, retrofitApi), AppLogger()
        )
        // The activity is built but not started; it is only passed where the tasks ask for an
        // Activity.
        activity = Robolectric.buildActivity(Activity::class.java).get()
    }

    @After
    fun stop() {
        backend.stop()
        // Cleared so that no later code reads the URL of this stopped server.
        System.clearProperty("api.base.url")
    }

    @Test
    fun aSentSmsIsStoredPendingUntilTheStatusCheckStoresDelivered() = runBlocking(Dispatchers.IO) {
        // The number is given with spaces and a 0044 prefix; as the lookups below show, it is
        // stored under its +44 form.
        sendSmsTask(viewModel, "0044 7700 900123", activity, "hello")
        val repository = viewModel.repository
        assertEquals("pending", repository.getCompleteFilteredSms("+447700900123").single().status)
        assertEquals("hello", repository.getSmsThread("+447700900123")!!.text)

        // Even with an empty list passed in, the pending message's status gets updated from the
        // server.
        SendPendingSms(viewModel, ArrayList(), activity)
        assertEquals("delivered", repository.getCompleteFilteredSms("+447700900123").single().status)
        // sync is back to false once the check finishes.
        assertFalse(viewModel.sync)
    }

    @Test
    fun aNumberTheServerRejectsIsStoredFailed() = runBlocking(Dispatchers.IO) {
        // 12 has no valid final number; the message is stored under the number as typed, with
        // status failed.
        sendSmsTask(viewModel, "12", activity, "hello")
        assertEquals("failed", viewModel.repository.getCompleteFilteredSms("12").single().status)
    }
}
