/*
 * Exercises PreferencesRepository on Robolectric's application: speed dials with their rates,
 * country lookup by the longest matching prefix, recent calls, and purchase tokens. Most tests run
 * the whole body in runBlocking(Dispatchers.IO), so database work stays off the main thread. The
 * two LiveData tests save on IO, then observe on the main thread. They then idle the main looper
 * until a value arrives.
 */
package data

import android.os.Looper
import com.melnerio.model.BillingInfo
import com.melnerio.model.CountryCodeClass
import com.melnerio.model.PurchaseTokenObject
import com.melnerio.model.RatesClass
import com.melnerio.model.RecentCall
import com.melnerio.model.SpeedDialClass
import database.DatabaseRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreferencesRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val repository = PreferencesRepository(app)

    /**
     * Sets countryCode and callRate so the same dial can feed insertRate; the label becomes, for
     * example, "Dial 2".
     */
    private fun speedDial(position: String, number: String) =
        SpeedDialClass(position, "Dial $position", number).apply { countryCode = "44"; callRate = "0.02" }

    @Test
    fun speedDialsAreSyncedWithTheirRates() = runBlocking(Dispatchers.IO) {
        // As SyncRates stores the server's list: rates cleared, then each dial and its rate.
        repository.clearRates()
        // The dials are stored as 2 then 1, yet the list read back later is expected in position
        // order: 4410 (position 1) before 4422 (position 2).
        for (dial in listOf(speedDial("2", "4420"), speedDial("1", "4410"))) {
            repository.insertSpeedDial(dial, true)
            repository.insertRate(RatesClass(dial.countryCode, dial.accessNumber, dial.callRate))
        }
        // A second sync replaces the dial of the same digit.
        repository.insertSpeedDial(speedDial("2", "4422"), true)

        assertEquals(listOf("4410", "4422"), repository.loadSpeedDialsFromCache().map { it.number })
        assertEquals("2", repository.findSpeedDials("4422").single().position)
        assertTrue(repository.findSpeedDials("4420").isEmpty())

        repository.deleteAllSpeedDials()
        assertTrue(repository.loadSpeedDialsFromCache().isEmpty())
    }

    @Test
    fun aNumbersCountryIsTheOneWithTheLongestPrefix() = runBlocking(Dispatchers.IO) {
        // Both prefixes match 12685551234, and "ag" is expected because 1268 is longer than 1.
        // 12125551234 matches only "1", giving "us". 4420123 matches neither, giving null.
        val countries = listOf("us" to "1", "ag" to "1268").map { (iso, prefix) ->
            CountryCodeClass().apply { isoCode = iso; this.prefix = prefix }
        }
        // As ApiCalls.getAllCountryCodes stores the server's list.
        val databaseRepository = DatabaseRepository(app)
        // Runs on the DatabaseRepository's own executor. get() blocks until the countries are
        // stored and rethrows any failure from the task.
        databaseRepository.executor.submit { databaseRepository.saveCountries(countries) }.get()

        assertEquals("ag", repository.getCountryByNumber("12685551234")!!.isoCode)
        assertEquals("us", repository.getCountryByNumber("12125551234")!!.isoCode)
        assertNull(repository.getCountryByNumber("4420123"))
    }

    @Test
    fun aSavedCallIsTheLastRecentCall() {
        // Only the saves run on IO. observeForever must be called on the main thread, where the
        // test method itself runs.
        runBlocking(Dispatchers.IO) {
            // Bob's call is saved second, with 2000L against Ann's 1000L, and is expected as the
            // only row of the last-call query.
            repository.saveCall("4410", "Ann", "7", 6, 1000L, 0, app, "4499")
            repository.saveCall("4420", "Bob", "8", 6, 2000L, 0, app, "4499")
        }
        var last: List<RecentCall>? = null
        repository.recentCallDao.getLastRecentCall().observeForever { last = it }
        // The LiveData queries on Room's executor and posts to the main thread.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (last != null) break
            Thread.sleep(10)
        }
        assertEquals(listOf("Bob"), last!!.map { it.name })
    }

    @Test
    fun purchaseTokensAreKeptByTokenUntilSent() = runBlocking(Dispatchers.IO) {
        val billingInfo = BillingInfo().apply { setPhone("4410") }
        val purchase = PurchaseTokenObject("tok", "credit_5", 1L, false, 0L, "order", "store", "1.0", billingInfo, "sig")
        // BillingClientWrapper stores it; WelcomeViewModel stores it again once sent.
        repository.savePurchase(purchase)
        // The same object is saved again with sentToBackend set. The single row then read back by
        // token shows the second save replaced the first.
        purchase.sentToBackend = true
        SavePurchaseTokenAction(repository, purchase).execute()

        val stored = SendOrderAction(repository, "tok").execute()!!
        assertTrue(stored.sentToBackend)
        assertEquals("4410", stored.billingInfo!!.phone)
        // An unknown token gives null rather than throwing.
        assertNull(SendOrderAction(repository, "other").execute())
    }

    @Test
    fun onlyTokensNotSentAreOfferedForSync() {
        runBlocking(Dispatchers.IO) {
            // Only "new" has sentToBackend false, so it alone should reach the observer.
            repository.savePurchase(PurchaseTokenObject("sent", "credit_5", 1L, true, 2L, null, null, null, null, null))
            repository.savePurchase(PurchaseTokenObject("new", "credit_5", 3L, false, 0L, null, null, null, null, null))
        }
        var unsent: List<PurchaseTokenObject>? = null
        // As UnsentPurchasesObserver receives them.
        repository.getUnsentPurchases().observeForever { unsent = it }
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (unsent != null) break
            Thread.sleep(10)
        }
        assertEquals(listOf("new"), unsent!!.map { it.token })
    }
}
