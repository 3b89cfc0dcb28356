/*
 * Acts as its own generated-component holder, with an ActivityComponentManager created lazily
 * under a lock. An injection callback is registered at construction, and the view-model factory
 * comes from the same component. onCreate builds a vertical list with dividers and passes each
 * speed-dial update to CallbackLambda 21. returnSpeedDial packages the chosen entry and closes the
 * screen.
 */
package com.melnerio.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.GtmUtils
import app.billing.ActivityComponentHolder
import app.lambdas.CallbackLambda
import app.sip.ActivityInjectionCallback
import app.ui.calls.SpeedDialPickerAdapter
import com.google.gson.Gson
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.model.ContactClass
import com.melnerio.model.SpeedDialClass
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

/**
 * Picks an SMS recipient among the speed dials that have a number (started by NewSms). The chosen
 * one goes back as "selectedContacts", a JSON array of one contact, as the contacts picker does.
 */
class SpeedDialPicker : AppCompatActivity(), GeneratedComponentManager<Any> {

    @Volatile
    private var componentManager: ActivityComponentManager? = null
    private val lock = Any()

    @JvmField
    var injected = false

    lateinit var gtmUtils: GtmUtils
    lateinit var uiManager: ManageUI

    lateinit var speedDialsLV: RecyclerView
    var speedDialsAdapter: SpeedDialPickerAdapter? = null

    private val viewModel: SpeedDialViewModel by viewModels()

    /**
     * Context-available listeners fire inside super.onCreate, before the rest of onCreate runs.
     * The injection therefore happens before any later code reads gtmUtils, as onResume does.
     */
    init {
        addOnContextAvailableListener(ActivityInjectionCallback(this, 0))
    }

    fun componentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        // The !! cannot fail, because the block above assigns the manager whenever it was null.
        return componentManager!!
    }

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    /**
     * The generated component must be an ActivityComponentHolder or this cast throws; its factory
     * wraps the default factory returned by DefaultViewModelFactories.getActivityFactory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.speed_dial_picker)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.title_speed_dials)

        speedDialsLV = findViewById(R.id.speed_dial_picker_list)
        val layoutManager = LinearLayoutManager(this)
        speedDialsLV.layoutManager = layoutManager
        speedDialsLV.addItemDecoration(DividerItemDecoration(this, layoutManager.orientation))
        // CallbackLambda 21 keeps the speed dials that have a number and sets the adapter
        viewModel.speedDialsLiveData.observe(this, Observer { CallbackLambda(21, this).invoke(it) })
    }

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "speed_dial_picker", false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Returns true for every item, not only for home.
        return true
    }

    /** Returns the speed dial's name and number to the caller and closes the picker. */
    fun returnSpeedDial(speedDial: SpeedDialClass) {
        // Uses the list's window token to hide the keyboard before the screen closes.
        ManageUI.hideKeyboard(this, speedDialsLV.windowToken)
        // A single speed dial is wrapped in an array of length one, so the result has the same
        // JSON-array shape the contacts picker returns.
        val selected = arrayOf(ContactClass(speedDial.name, speedDial.number))
        setResult(Activity.RESULT_OK, Intent().putExtra("selectedContacts", Gson().toJson(selected)))
        finish()
    }
}
