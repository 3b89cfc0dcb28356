/*
 * Checks the application's dependency graph: AppInjector returns one component, scoped bindings
 * give the same instance on every get(), and the logger gives a new one. An entry point taken from
 * the application is also checked to yield a working preferences repository.
 */
package di

import app.billing.ActivityEntryPoint
import com.melnerio.model.PurchaseTokenObject
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppComponentTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theAppsGraphHandsOutOneInstanceOfEachScopedBinding() {
        // As ManageSms and ManageRates reach it.
        val component = AppInjector.get(app) as AppComponent
        assertSame(component, AppInjector.get(app))
        assertSame(component.manageMoreMenuProvider.get(), component.manageMoreMenuProvider.get())
        assertSame(component.databaseRepositoryProvider.get(), component.databaseRepositoryProvider.get())
        // appLoggerProvider is unscoped, so each get() builds a fresh logger.
        assertNotSame(component.appLoggerProvider.get(), component.appLoggerProvider.get())
    }

    @Test
    fun anEntryPointFromTheApplicationReachesWorkingObjects() = runBlocking(Dispatchers.IO) {
        // As RecentCallsAdapter reaches the preferences repository.
        val component = EntryPointAccessors.fromApplication(app, ActivityEntryPoint::class.java) as AppComponent
        component.preferencesProvider.get().savePurchase(
            PurchaseTokenObject("token-1", "voice_5", 1L, false, 0L, null, null, null, null, null)
        )
        assertSame(component.preferencesProvider.get(), component.preferencesProvider.get())
        // The purchase saved through one get() is read back through another, which is the same
        // repository instance.
        assertEquals("voice_5", component.preferencesProvider.get().getPurchaseByToken("token-1")!!.productCode)
    }
}
