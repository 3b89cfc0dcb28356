/*
 * Checks, under Robolectric, three things about the DI graph's BillingClientWrapper. It is one
 * shared instance. Its setup reports BILLING_UNAVAILABLE to the static listener on every
 * connection attempt. onPurchasesUpdated turns cancelled, empty or failing answers into
 * onPurchaseFailed calls and never reports a purchase. Callbacks are recorded in three lists, and
 * the static listener is cleared after the test.
 */
package app.billing

import android.os.Looper
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.melnerio.model.ResultCreateGoogleOrder
import com.melnerio.tools.BaseClass
import di.AppComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Under Robolectric no Play Store answers, so Play Billing is unavailable and nothing is bought. */
@RunWith(RobolectricTestRunner::class)
class BillingClientWrapperTest {

    /**
     * These three lists record each listener callback in arrival order, so the assertions check
     * both count and order.
     */
    private val setups = ArrayList<Int>()
    private val failures = ArrayList<Int>()
    private val purchases = ArrayList<Purchase>()

    @After
    fun dropListener() {
        // listener is static on BillingClientWrapper, so left set it would keep feeding this
        // test's lists after the test ends.
        BillingClientWrapper.listener = null
    }

    @Test
    fun withoutThePlayStoreBillingIsReportedUnavailableAndNoPurchaseGoesThrough() {
        // The listener is set before the wrapper is fetched, so the setup results of its first
        // connection attempt already reach it.
        BillingClientWrapper.listener = object : BillingListener {
            override fun onBillingSetup(billingResult: BillingResult) { setups.add(billingResult.responseCode) }
            override fun onPurchaseUpdated(purchase: Purchase) { purchases.add(purchase) }
            override fun onPurchaseFailed(billingResult: BillingResult) { failures.add(billingResult.responseCode) }
            override fun onOrderCreated(order: ResultCreateGoogleOrder) {}
        }
        val component = (RuntimeEnvironment.getApplication() as BaseClass).generatedComponent() as AppComponent
        val wrapper = component.billingClientWrapperProvider.get()
        // Idling the main looper runs the queued connection callbacks before setups is checked.
        shadowOf(Looper.getMainLooper()).idle()
        // A second get returns the same object, so the graph keeps a single wrapper.
        assertSame(wrapper, component.billingClientWrapperProvider.get())
        // Each of the three connection attempts is told the service is missing.
        assertEquals(listOf(BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.BILLING_UNAVAILABLE,
            BillingResponseCode.BILLING_UNAVAILABLE), setups)

        // A cancelled flow and an OK answer without purchases both count as failed.
        wrapper.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        // OK with a null purchase list still counts as a failure, because there is nothing to
        // deliver.
        wrapper.onPurchasesUpdated(result(BillingResponseCode.OK), null)
        // An empty list with an error code is reported as failed with that code.
        wrapper.onPurchasesUpdated(result(BillingResponseCode.BILLING_UNAVAILABLE), mutableListOf())
        assertEquals(listOf(BillingResponseCode.USER_CANCELED, BillingResponseCode.OK,
            BillingResponseCode.BILLING_UNAVAILABLE), failures)
        assertEquals(emptyList<Purchase>(), purchases)
    }

    private fun result(code: Int) = BillingResult.newBuilder().setResponseCode(code).build()
}
