/*
 * Hosts a country picker screen, placed as a fragment into the layout's fragment_container. It
 * uses the same component-manager setup as the other activities here and logs a "countries_list"
 * screen view on each resume. It also raises and lowers the started counter kept in MainActivity.
 */
package com.melnerio.ui

import activities.ActivityCallback
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import app.analytics.GtmUtils
import android.os.Bundle
import android.view.MenuItem
import androidx.lifecycle.ViewModelProvider
import com.melnerio.R
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import javax.inject.Inject
import dagger.hilt.internal.GeneratedComponentManager
import app.sip.CountryPickerScreen

class CountriesList : AppCompatActivity(), GeneratedComponentManager<Any> {


    @Volatile
    var componentManager: ActivityComponentManager? = null

    /**
     * Used only in onResume, to log the screen view.
     */
    @Inject
    lateinit var gtmUtils: GtmUtils

    val componentManagerLock = Any()

    var injected = false

    init {
        // The second argument differs from CallInfo's and is passed through as given.
        addOnContextAvailableListener(ActivityCallback(this, 7))
    }

    // Lazily creates the component manager with double-checked locking
    fun componentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    // Only this instance is ever stored; the field is never cleared.
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    /**
     * Calls super.onCreate, so it must run first in onCreate.
     */
    fun createWithSavedStateHolder(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    override fun onCreate(savedInstanceState: Bundle?) {
        createWithSavedStateHolder(savedInstanceState)

        // Must come before the transaction, because the transaction targets fragment_container
        // inside this layout.
        setContentView(R.layout.countries_list)

        val fragmentManager = getSupportFragmentManager()
        val transaction = fragmentManager.beginTransaction()
        // savedInstanceState is not checked, so after recreation the fragment restored by the
        // fragment manager is replaced by a new CountryPickerScreen.
        transaction.replace(R.id.fragment_container, CountryPickerScreen(), null)
        // commit() is asynchronous: the fragment is attached later on the main thread, not before
        // onCreate returns.
        transaction.commit()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up button finishes the screen, yet true is returned for every item.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        // Same shared counter that CallInfo adjusts, changed here in onStart and onStop.
        MainActivity.startedCount += 1
    }

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "countries_list", false)
    }

    override fun onStop() {
        super.onStop()
        // Undoes the increment made in onStart.
        MainActivity.startedCount -= 1
    }
}
