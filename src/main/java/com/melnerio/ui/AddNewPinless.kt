package com.melnerio.ui

import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.h0_2
import androidx.lifecycle.k0_2
import app.analytics.GtmUtils
import app.clicks.ClickDispatcher
import app.login.InputWatcher
import app.login.ProviderLambda
import app.sip.PinlessObserver
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.melnerio.managers.ManageUI
import com.melnerio.tools.CustomTextInputLayout
import com.melnerio.ui.viewmodels.AddNewPinlessViewModel
import i.f_2
import i.g_2
import r2.u_2
import requests.Request
import viewbinding.AddNewPinlessBinding

/**
 * Screen for adding a number: it binds the layout, sends clicks and text changes to its handlers,
 * and watches five view-model streams.
 */
class AddNewPinless : g_2(), F7.b_2 {
    lateinit var gtmUtils: GtmUtils

    lateinit var manageUI: ManageUI

    lateinit var resourceHelper: Request

    var binding: AddNewPinlessBinding? = null

    lateinit var numberLayout: CustomTextInputLayout
    lateinit var numberET: TextInputEditText
    lateinit var spinner: ProgressBar
    lateinit var saveBtn: MaterialButton
    var logoImage: ImageView? = null

    var sessionHelper: x6.c_2? = null

    /**
     * Built once, on first use. Any later call to componentManager returns this same instance,
     * even if called from more than one thread.
     */
    private val component by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        D7.b_2(this)
    }

    var injected = false

    init {
        n(f_2(this, 4))
    }

    val viewModel: AddNewPinlessViewModel by I0.b_2(
        AddNewPinlessViewModel::class,
        ProviderLambda(this, 7),
        ProviderLambda(this, 6),
        ProviderLambda(this, 8)
    )

    fun componentManager(): D7.b_2 {
        return component
    }

    override fun e(): Any {
        return componentManager().e()
    }

    override fun j(): k0_2 {
        return I8.h_2.i(this, super.j())
    }

    /**
     * Runs the base onCreate. onCreate calls this first and does not call super.onCreate again.
     * sessionHelper stays null unless the application passes the type check.
     */
    fun initInjection(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (application is F7.b_2) {
            sessionHelper = componentManager().c()
            if (sessionHelper!!.s()) sessionHelper!!.r = a()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initInjection(savedInstanceState)
        val view = layoutInflater.inflate(2131427361, null, false)
        // Each required view is looked up in turn; a missing one leaves the loop with its id.
        var missingId = 2131230793
        // do/while(false) runs only once, so break can jump to the throw. A complete layout
        // reaches the return and skips the throw.
        do {
            val addPinlessButton = u_2.d<MaterialButton>(view, missingId) ?: break
            missingId = 2131230794
            // This view must be present, but it is not kept in the binding.
            u_2.d<TextView>(view, missingId) ?: break
            missingId = 2131230795
            val logo = u_2.d<ImageView>(view, missingId) ?: break
            missingId = 2131230796
            val addPinlessNumber = u_2.d<TextInputEditText>(view, missingId) ?: break
            missingId = 2131230798
            val addPinlessNumberLayout = u_2.d<CustomTextInputLayout>(view, missingId) ?: break
            missingId = 2131230799
            val addPinlessSpinner = u_2.d<ProgressBar>(view, missingId) ?: break

            // The cast is reached only after every lookup succeeds. A root of another type throws
            // ClassCastException, not the missing-view error.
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

            // These lateinit fields are assigned only here. Reading them before this point throws.
            numberLayout = binding!!.addPinlessNumberLayout
            numberET = binding!!.addPinlessNumber
            spinner = binding!!.addPinlessSpinner
            saveBtn = binding!!.addPinlessButton
            logoImage = binding!!.logoImage

            saveBtn.setOnClickListener(ClickDispatcher(6, this))

            numberET.addTextChangedListener(InputWatcher(2, this))
            C()?.apply {
                K(true)
                O(getString(2131820588))
            }

            viewModel.serverError.d(this, h0_2(2, PinlessObserver(this, 0)))

            viewModel.requestFinished.d(this, h0_2(2, PinlessObserver(this, 1)))

            viewModel.numberValid.d(this, h0_2(2, PinlessObserver(this, 2)))

            viewModel.numberEmpty.d(this, h0_2(2, PinlessObserver(this, 3)))

            viewModel.pinlessAdded.d(this, h0_2(2, PinlessObserver(this, 4)))
            return
        } while (false)
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the value set in initInjection. The ?. covers the case where the application
        // check never set sessionHelper.
        sessionHelper?.r = null
    }

    /**
     * Every item is reported as handled, but only home closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // The count goes up on each resume and down in onStop. The screen view is logged again on
        // every resume.
        MainActivity.startedCount++
        gtmUtils.logScreenView(this, "add_new_pinless", false)
    }

    override fun onStop() {
        super.onStop()
        MainActivity.startedCount--
    }
}
