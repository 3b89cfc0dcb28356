/*
 * Runs AccountRepository's sign-up, password reset, one-time password and currency calls against a
 * BackendServer that each test starts before it runs and stops after it. The repository is built
 * on the RetrofitApi that the application's generated component provides. That RetrofitApi is
 * requested only after the api.base.url system property holds the server's URL.
 */
package data

import android.content.Context
import backend.BackendServer
import com.melnerio.tools.BaseClass
import di.AppComponent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The account screens' server calls (sign-up, currencies, password reset, one-time password), built
 * as their view models build them on the graph's RetrofitApi, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class AccountRepositoryTest {
    private lateinit var backend: BackendServer
    private lateinit var repository: AccountRepository
    /**
     * The cast to BaseClass is what makes generatedComponent() reachable from Robolectric's
     * application.
     */
    private val context = RuntimeEnvironment.getApplication() as BaseClass

    @Before
    fun startServer() {
        // Port 0 lets the OS pick a free loopback port, so no test depends on a fixed port being
        // unused.
        backend = BackendServer.start(0)
        System.setProperty("api.base.url", backend.baseUrl())
        repository = AccountRepository((context.generatedComponent() as AppComponent).retrofitApiProvider.get())
    }

    @After
    fun stopServer() {
        backend.stop()
        // The property is cleared after the server stops, so it never outlives the server whose
        // URL it names.
        System.clearProperty("api.base.url")
    }

    @Test
    fun signUpGivesASessionWithoutAPinOncePerEmail() = runBlocking {
        // In the order CreateAccount.createAccountRequest builds it.
        val details = listOf("0", "new@example.com", "secret", "Ana", "Pop", "1", "false", "1", "", "", "", null)
        val created = repository.createAccount(context, details)
        // An account made by createAccount has no PIN, so the server's login answers "no_pin"
        // together with a fresh session token.
        assertEquals("no_pin", created.status)
        assertNotNull(created.sessionToken)
        // The same email a second time fails the server's duplicate-email check, which is
        // case-insensitive.
        assertEquals("This email address cannot be used.", repository.createAccount(context, details).errorMessage)
    }

    @Test
    fun passwordResetAndOneTimePasswordAreAnswered() = runBlocking {
        assertEquals("A link to reset your password was sent to user@example.com",
            repository.resetPassword(context, "user@example.com").message)
        // "+447700900123" has 12 digits after the plus, which is inside the 6 to 15 the server
        // accepts; "12" has only 2 digits and is refused.
        assertEquals("successful", repository.generateOneTimePassword(context, "user@example.com", "+447700900123")!!.first()!!.status)
        assertEquals("failed", repository.generateOneTimePassword(context, "user@example.com", "12")!!.first()!!.status)
    }

    @Test
    fun currenciesAreKeptForTwelveHours() = runBlocking {
        val before = System.currentTimeMillis()
        assertEquals("USD", repository.getCurrencies(context).single { it.isDefault }.code)
        val currencies = context.getSharedPreferences("currencies", Context.MODE_PRIVATE)
        assertTrue(currencies.getString("currencies_list", "")!!.contains("EUR"))
        // 43200000 ms is 12 × 60 × 60 × 1000. The stored date is therefore at least twelve hours
        // after the call began, which makes it an expiry time rather than the fetch time.
        assertTrue(currencies.getLong("currencies_date", 0) >= before + 43200000L)
    }
}
