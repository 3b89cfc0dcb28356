/*
 * Shows the list of countries available for offline calling, one row per country, with no row
 * marked as selected. Its two injected fields and its view-model factory come from the
 * activity-level component, which is reached through the lazily built componentManager. onCreate
 * binds the layout and toolbar, then collects manageOfflineCalls.countries on the main thread. The
 * adapter is built only from the first emission, because the countries field guards it. onStart
 * and onStop raise and lower MainActivity.startedCount, and every onResume logs a screen view.
 */
package com.melnerio.ui

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.analytics.GtmUtils
import app.ui.calls.CountryVoiceAdapter
import databinding.OfflineCallingCountriesBinding
import app.billing.ActivityComponentHolder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import app.ui.calls.CountryListListener
import com.google.android.material.appbar.MaterialToolbar
import com.melnerio.R
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

@AndroidEntryPoint
class OfflineCallingCountries : AppCompatActivity(), CountryListListener, GeneratedComponentManager<Any> {
    /**
     * Null until onCreate binds it, so reading countriesLV before then throws a
     * NullPointerException at the !!.
     */
    private var countryList: RecyclerView? = null
    /**
     * Stays null until the first emission of the countries flow, and also serves as the flag that
     * stops the adapter from being rebuilt by later emissions.
     */
    var countries: Array<OfflineCallingCountry>? = null
    private var binding: OfflineCallingCountriesBinding? = null
    @Inject
    lateinit var gtmUtils: GtmUtils
    @Inject
    lateinit var manageOfflineCalls: ManageOfflineCalls

    /**
     * Holds the Lazy delegate itself, not the view model, so no SpeedDialViewModel is created
     * until .value is read. That read would go through defaultViewModelProviderFactory below.
     */
    val viewModel = viewModels<SpeedDialViewModel>()

    /** The country list view (OfflineCountriesLoader). */
    val countriesLV: RecyclerView get() = countryList!!

    /**
     * SYNCHRONIZED makes sure only one ActivityComponentManager is created for this activity, even
     * if generatedComponent is first called from several threads at once.
     */
    private val componentManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityComponentManager(this) }

    init {
        // No Hilt code generation here: the fields come from the activity component.
        addOnContextAvailableListener {
            // The cast throws a ClassCastException if the component does not implement
            // ActivityComponentHolder, and then neither field gets set.
            val component = (generatedComponent() as ActivityComponentHolder).component
            gtmUtils = component.gtmUtils()
            manageOfflineCalls = component.offlineCallsManager()
        }
    }

    /** The activity component; CountryVoiceAdapter reads its entry point from it. */
    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * Each read wraps Hilt's default activity factory in the component's viewModelFactory, so a
     * new wrapper is built every time.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = OfflineCallingCountriesBinding.inflate(layoutInflater)
        // The content view must be set before the findViewById calls below, or they would return
        // null for the toolbar views.
        setContentView(binding!!.root)

        countryList = binding!!.ocCountrySelectorList

        // The toolbar and its title are looked up by id instead of through the binding, and the
        // title text goes into a separate TextView.
        val toolbar = findViewById<MaterialToolbar>(R.id.login_offline_calling)
        val title = findViewById<TextView>(R.id.login_toolbar_title_offline_calling)
        setSupportActionBar(toolbar)
        title.text = getString(R.string.activity_title_offline_countrylist)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Launch a coroutine on the main thread
        CoroutineScope(Dispatchers.Main).launch {
            // Collect the countries Flow
            manageOfflineCalls.countries.collect { countriesDownloaded ->
                // If the countries list is successfully retrieved, build the displayed list of countries
                if (countries == null) {
                    // Array<OfflineCallingCountry> and Array<OfflineCallingCountry?> have the same
                    // runtime class, so the unchecked cast for the adapter performs no check.
                    countries = countriesDownloaded
                    // No default country is passed, so no row is marked as selected.
                    @Suppress("UNCHECKED_CAST")
                    val listAdapter = CountryVoiceAdapter(
                        countriesDownloaded as Array<OfflineCallingCountry?>,
                        null,
                        this@OfflineCallingCountries,
                        this@OfflineCallingCountries
                    )
                    countryList?.adapter = listAdapter
                }
            }
        }

    }

    /**
     * Returns true for every item, so every menu selection counts as handled. Only the home (up)
     * arrow finishes the activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId==android.R.id.home){
            finish()
        }
        return true
    }


    override fun onStart() {
        super.onStart()
        // Raises MainActivity.startedCount on each start; onStop lowers it.
        MainActivity.startedCount++
    }

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "offline_calling_countries", false)
    }

    override fun onStop() {
        super.onStop()
        // Undoes the increment from onStart, so the counter includes this activity only while it
        // is started.
        MainActivity.startedCount--
    }

    companion object {
        /** Extra OfflineCalling sets when it opens this list; nothing here reads it. */
        const val OFFLINE = "offline"
    }
}
