package com.melnerio.ui

import activities.ActivityCallback
import activities.ComponentActivityBase
import app.analytics.GtmUtils
import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.k0_2
import com.melnerio.R
import components.ComponentManager
import factories.ViewModelFactories
import fragments.ScreenTransaction
import javax.inject.Inject
import providers.ComponentProvider
import app.sip.CountryPickerScreen
import app.scope.TypedHolder

/**
 * Hosts the country picker as a single fragment inside this activity.
 */
class CountriesList : ComponentActivityBase(), ComponentProvider {

    var presenter: TypedHolder? = null

    @Volatile
    var componentManager: ComponentManager? = null

    @Inject
    lateinit var gtmUtils: GtmUtils

    val componentManagerLock = Any()

    var injected = false

    init {
        // Registered in init so the listener exists before the context becomes available.
        addOnContextAvailableListener(ActivityCallback(this, 7))
    }

    // Lazily creates the component manager with double-checked locking
    fun componentManager(): ComponentManager {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = ComponentManager(this as Activity)
                }
            }
        }
        return componentManager!!
    }

    /**
     * Calls super.onCreate, so it must run first in onCreate. The holder gets default extras only
     * while unset.
     */
    fun createWithSavedStateHolder(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (application is ComponentProvider) {
            val holder = componentManager().getSavedStateHandleHolder()
            presenter = holder
            if (holder.isUnset()) {
                holder.value = getDefaultViewModelCreationExtras()
            }
        }
    }

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    override fun getDefaultViewModelProviderFactory(): k0_2 =
        ViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory())

    override fun onCreate(savedInstanceState: Bundle?) {
        createWithSavedStateHolder(savedInstanceState)

        // The layout must supply fragment_container for the transaction below.
        setContentView(R.layout.countries_list)

        val fragmentManager = getSupportFragmentManager()
        val transaction = ScreenTransaction(fragmentManager)
        transaction.addOperation(R.id.fragment_container, CountryPickerScreen(), null, 2)
        transaction.commitChanges(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe call, because presenter stays null unless the application is a ComponentProvider.
        presenter?.value = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Same shared counter that CallInfo adjusts, changed here in onResume and onStop.
        MainActivity.startedCount += 1
        gtmUtils.logScreenView(this, "countries_list", false)
    }

    override fun onStop() {
        super.onStop()
        MainActivity.startedCount -= 1
    }
}
