/*
 * Checks two session rules kept in SharedPreferences, using the helper from the application's DI
 * graph. First, the currencies cache counts as expired unless its stored currencies_date lies in
 * the future. Second, logging out wipes every piece of session state and starts StartUp.
 * validateSessionToken returns the stored token when there is one. Without one it logs out and,
 * when called from an activity, finishes that activity.
 */
package app.billing

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.melnerio.model.BillingInfo
import com.melnerio.tools.BaseClass
import com.melnerio.ui.StartUp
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

@RunWith(RobolectricTestRunner::class)
class SessionHelperTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The helper comes from the application's own graph, so it reads and writes the same
     * preferences the assertions inspect.
     */
    private val useful = ((app as BaseClass).generatedComponent() as AppComponent).useful()
    private val settings = app.getSharedPreferences("settings", Context.MODE_PRIVATE)

    @Test
    fun aCacheIsFreshUntilItsStoredExpiryTime() {
        // With no stored date at all, the cache counts as expired.
        assertTrue(useful.isCacheExpired(app, "currencies"))
        val currencies = app.getSharedPreferences("currencies", Context.MODE_PRIVATE)
        // As ApiCalls.getCurrencies keeps it: twelve hours from now.
        currencies.edit().putLong("currencies_date", System.currentTimeMillis() + 43200000L).apply()
        assertFalse(useful.isCacheExpired(app, "currencies"))
        // One second in the past already counts as expired: the stored value is an expiry time
        // compared with now, not a save time.
        currencies.edit().putLong("currencies_date", System.currentTimeMillis() - 1000L).apply()
        assertTrue(useful.isCacheExpired(app, "currencies"))
    }

    @Test
    fun loggingOutClearsTheSessionAndOpensTheStartScreen() {
        // The session token, PIN flag, billing info and more_menu items are all seeded, so the
        // logout can be shown to clear each of them.
        settings.edit().putString("session_token", "token-1").putBoolean("has_pin", true).apply()
        SessionHelper.saveBillingInfo(app, BillingInfo())
        app.getSharedPreferences("more_menu", Context.MODE_PRIVATE).edit().putString("items", "[]").apply()
        // With a stored token, validation returns it instead of logging out.
        assertEquals("token-1", useful.validateSessionToken(app, null, true))

        useful.logOut(app)
        // The token is set to an empty string rather than removed, and the previous token is kept
        // under old_session_token.
        assertEquals("", settings.getString("session_token", null))
        assertEquals("token-1", settings.getString("old_session_token", null))
        assertFalse(settings.getBoolean("has_pin", true))
        assertNull(SessionHelper.getBillingInfo(app))
        assertTrue(app.getSharedPreferences("more_menu", Context.MODE_PRIVATE).all.isEmpty())
        // The copy held on the application object is cleared as well as the stored one.
        assertNull((app as BaseClass).sessionToken)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(StartUp::class.java.name, next.component!!.className)
        // StartUp is started from the application context, so its intent carries
        // FLAG_ACTIVITY_NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)

        // Without a session token the session is refused, which logs out again, here from a screen.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The token was emptied by the logout above, so validation returns null and logs out
        // again.
        assertNull(useful.validateSessionToken(activity, null, false))
        assertEquals(StartUp::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Logging out from an activity also finishes that activity.
        assertTrue(activity.isFinishing)
    }
}
