/*
 * Shows a form for entering one pinless number and passes results between the view model and the
 * screen. onCreate inflates the layout, checks that every required view is present, builds the
 * binding, and copies its views into the lateinit fields. It then attaches the save-button click
 * listener and the number text watcher, and observes five view-model streams. A shared main-looper
 * Handler is created here and cleared in onDestroy. While the activity is alive, that Handler
 * forwards the add-number result into the view model. onStart and onStop keep
 * MainActivity.startedCount in step with this screen's visible lifetime.
 */
package com.melnerio.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.melnerio.model.ResultAddPinlessNumber
import android.view.MenuItem
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.sip.ObserverFunctionWrapper
import androidx.lifecycle.ViewModelProvider
import app.analytics.GtmUtils
import app.clicks.ClickDispatcher
import app.login.InputWatcher
import androidx.lifecycle.ViewModelLazy
import app.sip.PinlessObserver
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.tools.CustomTextInputLayout
import com.melnerio.ui.viewmodels.AddNewPinlessViewModel
import activities.ActivityCallback
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import androidx.viewbinding.ViewBindings
import logging.AppLogger
import viewbinding.AddNewPinlessBinding

class AddNewPinless : AppCompatActivity(), GeneratedComponentManager<Any> {
    lateinit var gtmUtils: GtmUtils

    lateinit var manageUI: ManageUI

    lateinit var writeLog: AppLogger

    /**
     * Stays null until onCreate finds every required view, so the field reads below can use
     * binding!! right after it is assigned.
     */
    var binding: AddNewPinlessBinding? = null

    /**
     * These lateinit views are assigned only in onCreate, so reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var numberLayout: CustomTextInputLayout
    lateinit var numberET: TextInputEditText
    lateinit var spinner: ProgressBar
    lateinit var saveBtn: MaterialButton
    var logoImage: ImageView? = null

    /**
     * The synchronized lazy gives each activity instance exactly one ActivityComponentManager,
     * even if threads race on first access.
     */
    private val component by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ActivityComponentManager(this)
    }

    var injected = false

    init {
        addOnContextAvailableListener(ActivityCallback(this, 4))
    }

    /**
     * Resolved on first access, which happens in onCreate after the base onCreate has run, through
     * the factory defined below.
     */
    val viewModel: AddNewPinlessViewModel by ViewModelLazy(
        AddNewPinlessViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )

    fun componentManager(): ActivityComponentManager {
        return component
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    /**
     * Every read builds a fresh factory. It casts the generated component to
     * ActivityComponentHolder and wraps the base factory in the Hilt activity factory. If the
     * component is not a holder, the cast throws ClassCastException.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    /**
     * Runs the base onCreate. onCreate calls this first and does not call super.onCreate again.
     */
    fun initInjection(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initInjection(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_add_new_pinless, null, false)
        // Each required view is looked up in turn; a missing one leaves the loop with its id.
        var missingId = R.id.add_pinless_button
        // The do/while(false) runs once, so any break jumps straight to the throw after the loop,
        // and the return skips that throw.
        do {
            val addPinlessButton = ViewBindings.findChildViewById<MaterialButton>(view, missingId) ?: break
            missingId = R.id.add_pinless_description
            ViewBindings.findChildViewById<TextView>(view, missingId) ?: break
            missingId = R.id.add_pinless_logo
            val logo = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: break
            missingId = R.id.add_pinless_number
            val addPinlessNumber = ViewBindings.findChildViewById<TextInputEditText>(view, missingId) ?: break
            missingId = R.id.add_pinless_number_layout
            val addPinlessNumberLayout = ViewBindings.findChildViewById<CustomTextInputLayout>(view, missingId) ?: break
            missingId = R.id.add_pinless_spinner
            val addPinlessSpinner = ViewBindings.findChildViewById<ProgressBar>(view, missingId) ?: break

            // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
            val root = view as ConstraintLayout
            binding = AddNewPinlessBinding(
                root,
                addPinlessButton,
                logo,
                addPinlessNumber,
                addPinlessNumberLayout,
                addPinlessSpinner
            )
            setContentView(root)

            numberLayout = binding!!.addPinlessNumberLayout
            numberET = binding!!.addPinlessNumber
            spinner = binding!!.addPinlessSpinner
            saveBtn = binding!!.addPinlessButton
            logoImage = binding!!.logoImage

            saveBtn.setOnClickListener(ClickDispatcher(6, this))

            numberET.addTextChangedListener(InputWatcher(2, this))
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setTitle(getString(R.string.add_pinless_number))
            }

            // All five observers are bound to this activity's lifecycle, so LiveData delivers
            // values only while it is started and drops the observers on destroy.
            viewModel.serverError.observe(this, ObserverFunctionWrapper(2, PinlessObserver(this, 0)))

            viewModel.requestFinished.observe(this, ObserverFunctionWrapper(2, PinlessObserver(this, 1)))

            viewModel.numberValid.observe(this, ObserverFunctionWrapper(2, PinlessObserver(this, 2)))

            viewModel.numberEmpty.observe(this, ObserverFunctionWrapper(2, PinlessObserver(this, 3)))

            viewModel.pinlessAdded.observe(this, ObserverFunctionWrapper(2, PinlessObserver(this, 4)))
            // ApiCalls.addPinlessNumber answers with message 1.
            handler = Handler(Looper.getMainLooper()) { message ->
                if (message.what == 1) viewModel.onAddPinlessResult(message.obj as ResultAddPinlessNumber?)
                true
            }
            return
        } while (false)
        // Names the first view not found, for example "Missing required view with ID:
        // com.melnerio:id/add_pinless_logo" when the logo lookup fails.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The handler is a single static slot shared by all instances. A newer instance's onCreate
        // replaces it, and destroying any instance clears it, so later results are dropped.
        handler = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the home (up) item closes the screen, but true is returned for every item, so no
        // menu selection reaches other handlers.
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        // The count goes up on each start and down in onStop.
        MainActivity.startedCount++
    }

    override fun onResume() {
        super.onResume()
        // The screen view is logged again on every resume.
        gtmUtils.logScreenView(this, "add_new_pinless", false)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the increment in onStart, so the count drops back once this screen is no
        // longer visible.
        MainActivity.startedCount--
    }

    companion object {
        /** Receives ApiCalls.addPinlessNumber's answer (what 1). */
        @JvmField
        var handler: Handler? = null
    }
}
