/*
 * Reads the dialled number and the access number from the intent, and closes at once when the
 * number is missing. An IO coroutine then loads the speed dials and continues into
 * setUpAccessNumber, which resolves the access number and observes speed-dial changes.
 * fetchAccessNumber sends the forward request and sets callState to 1. The server's answer comes
 * back through the static handler as message 3 and goes to handleOfflineCallingResult.
 * placeOfflineCall dials only when it holds the call permission and callState has settled, and
 * callPlaced keeps that to one call.
 */
package com.melnerio.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.analytics.GtmUtils
import app.billing.SessionHelper
import app.sip.OfflineCallingCallback
import app.sip.OfflineCallingResultHandler
import app.sip.OfflineConfirmationClickHandler
import app.sip.OfflineConfirmationContinuation
import app.sip.ResidentialCountryLoader
import app.sip.SpeedDialSetupLoader
import app.sip.handleOfflineCallingResult
import com.google.android.material.button.MaterialButton
import com.melnerio.R
import com.melnerio.managers.ManageContacts
import com.melnerio.model.ContactClass
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.model.ResultAddPinlessNumber
import com.melnerio.model.SpeedDialClass
import com.melnerio.retrofit.ApiCalls
import com.melnerio.ui.viewmodels.OfflineCallingConfirmationViewModel
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import databinding.OfflineCallingConfirmationBinding
import di.AppComponent
import di.AppInjector
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger

/**
 * Confirms a call placed through an access number: the dialled number (extra "number") is
 * registered on the server as the forward of the access number (extra "access_number", else the
 * speed dial's or the residential country's), then the access number is dialled.
 * callState: 0 no server answer, 1 waiting, 2 forward saved, 3 not saved, 4 failed.
 */
class OfflineCallingConfirmation : AppCompatActivity() {

    lateinit var gtmUtils: GtmUtils
    lateinit var contactsManager: ManageContacts
    lateinit var apiCalls: ApiCalls
    lateinit var writeLog: AppLogger

    lateinit var binding: OfflineCallingConfirmationBinding
    lateinit var avatarImg: ImageView
    lateinit var nameTV: TextView
    lateinit var numberTV: TextView
    lateinit var accessNumberTV: TextView
    lateinit var errorTV: TextView
    lateinit var permissionTV: TextView
    lateinit var spinnerPB: ProgressBar
    lateinit var callBtn: MaterialButton
    lateinit var cancelBtn: MaterialButton
    lateinit var settingsBtn: MaterialButton

    /**
     * Both view models are created through the factory defined below, so they come from the app
     * component.
     */
    val viewModel: OfflineCallingConfirmationViewModel by viewModels()
    private val speedDialViewModelLazy = viewModels<SpeedDialViewModel>()
    val speedDialViewModel: SpeedDialViewModel get() = speedDialViewModelLazy.value

    @JvmField
    var number: String? = null
    /**
     * Starts as the intent's extra, and fetchAccessNumber may replace it; if it is still null once
     * setUpAccessNumber's loaders have run, calling is disabled.
     */
    var accessNumber: String? = null
    var residentialCountry: OfflineCallingCountry? = null
    @JvmField
    var contactList: List<SpeedDialClass> = ArrayList()
    var contactClass: ContactClass = ContactClass()
    /**
     * Stays empty until something fills it; setResultAndFinish returns whatever value it holds.
     */
    var pinlessNumberId: String = ""
    /**
     * placeOfflineCall treats 0, 2 and 3 alike and goes on to dial; only 1 (wait) and 4 (stop)
     * hold it back.
     */
    var callState = 0
    var validityTime: Date? = null
    /**
     * This class only reads the flag; placeOfflineCall does nothing while it is false.
     */
    var callPermissionGranted = false
    /**
     * Set just before dialling, so a second path into placeOfflineCall cannot start another call,
     * for example the permission callback together with a later server answer.
     */
    private var callPlaced = false

    /**
     * The getter casts again on every access, so onCreate reads it once into a local.
     */
    private val component: AppComponent get() = AppInjector.get(this) as AppComponent

    /**
     * Every viewModels() lookup in this activity goes through the component's factory, which wraps
     * the default one.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = component.viewModelFactory(super.defaultViewModelProviderFactory)

    /**
     * Registered as a property initializer, so it exists before STARTED. On a grant it runs
     * placeOfflineCall again, which re-checks every condition; on a denial it shows the permission
     * text and the settings button.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            permissionTV.visibility = View.GONE
            settingsBtn.visibility = View.GONE
            placeOfflineCall()
        } else {
            gtmUtils.logEvent(this, "oc_call_permission_denied")
            spinnerPB.visibility = View.GONE
            permissionTV.visibility = View.VISIBLE
            settingsBtn.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val component = component
        gtmUtils = component.gtmUtils()
        contactsManager = component.manageContacts()
        apiCalls = component.apiCallsProvider.get()
        writeLog = component.writeLog()

        binding = OfflineCallingConfirmationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        avatarImg = binding.ocConfirmAvatar
        nameTV = binding.ocConfirmName
        numberTV = binding.ocConfirmNumber
        accessNumberTV = binding.ocConfirmAccessNumber
        errorTV = binding.ocConfirmError
        permissionTV = binding.ocConfirmPermission
        spinnerPB = binding.ocConfirmSpinner
        callBtn = binding.ocConfirmCall
        cancelBtn = binding.ocConfirmCancel
        settingsBtn = binding.ocConfirmSettings

        cancelBtn.setOnClickListener(OfflineConfirmationClickHandler(this, 0))
        callBtn.setOnClickListener(OfflineConfirmationClickHandler(this, 1))
        settingsBtn.setOnClickListener(OfflineConfirmationClickHandler(this, 2))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.offline_calling)
        }

        number = intent.getStringExtra("number")
        accessNumber = intent.getStringExtra("access_number")
        // finish() does not end onCreate, so the return is what keeps the rest from running with
        // an empty number, which number!! below would otherwise hit.
        if (number.isNullOrEmpty()) {
            finish()
            return
        }
        nameTV.text = number
        numberTV.text = number

        // Each new screen replaces the companion handler and onDestroy clears it. Messages other
        // than 3 are consumed with no effect.
        handler = Handler(Looper.getMainLooper()) { message ->
            if (message.what == 3) {
                handleOfflineCallingResult(this, message.obj as ResultAddPinlessNumber?)
            }
            true
        }

        viewModel.speedDialLiveData.observe(this, Observer(OfflineCallingCallback(this, number, 1)))
        viewModel.loadContact(number!!, this)

        // Speed dials first, then the residential country's access number, then the forward.
        CoroutineScope(Dispatchers.IO).launch {
            // loadSpeedDials finishes and its result goes to handler kind 0 before the
            // continuation is launched as a child of the same scope, so the continuation always
            // sees the loaded speed dials.
            OfflineCallingResultHandler(this@OfflineCallingConfirmation, 0)(viewModel.loadSpeedDials())
            @Suppress("UNCHECKED_CAST")
            launch(block = OfflineConfirmationContinuation(this@OfflineCallingConfirmation, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    /** Runs after the speed dials are loaded (OfflineConfirmationUiContinuation). */
    suspend fun setUpAccessNumber() {
        ResidentialCountryLoader(this).load()
        SpeedDialSetupLoader(this).load()
        // Checked after both loaders have run. If neither found an access number, state 4 makes
        // placeOfflineCall stop for good. Because this changes views, it has to run on the main
        // thread.
        if (accessNumber == null) {
            callState = 4
            spinnerPB.visibility = View.GONE
            errorTV.visibility = View.VISIBLE
            errorTV.text = getString(R.string.not_eligible_offline_calling)
            callBtn.isEnabled = false
        }
        speedDialViewModel.speedDialsLiveData.observe(this, Observer(OfflineCallingCallback(this, number, 0)))
    }

    /** Asks the server to forward the access number to number; the answer comes as message 3. */
    fun fetchAccessNumber(accessNumber: String?, number: String?) {
        // Stored before the request so that placeOfflineCall dials this number once callState
        // leaves 1.
        this.accessNumber = accessNumber
        accessNumberTV.text = accessNumber
        // While callState is 1, placeOfflineCall only shows the spinner and returns without
        // dialling.
        callState = 1
        spinnerPB.visibility = View.VISIBLE
        gtmUtils.logEvent(this, "oc_api_request_sent")
        apiCalls.setAccessNumberForward(this, number, SessionHelper.getUserAgent(this))
    }

    /**
     * Dials the access number once the user has pressed call and the server has answered (or
     * failed to answer). Asks for the call permission first when it is missing.
     */
    @SuppressLint("MissingPermission")
    fun placeOfflineCall() {
        // The checks run in a fixed order. The permission flag and one-call guard come first. Next
        // come the pending and failed states, then the runtime CALL_PHONE permission, and last the
        // access number.
        if (!callPermissionGranted || callPlaced) return
        if (callState == 1) {
            spinnerPB.visibility = View.VISIBLE
            return
        }
        if (callState == 4) return
        // When CALL_PHONE is missing this asks for it and returns; the launcher's grant branch
        // calls back into this method.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            permissionLauncher.launch(Manifest.permission.CALL_PHONE)
            return
        }
        // A null access number returns before callPlaced is set, so a later attempt can still
        // dial.
        val access = accessNumber ?: return
        callPlaced = true
        spinnerPB.visibility = View.GONE
        gtmUtils.logEvent(this, "oc_call_placed")
        writeLog.log(this, OfflineCallingConfirmation::class.java, "Offline call to $number through $access")
        // number is non-empty here, because onCreate finishes the screen otherwise.
        viewModel.saveCallLog(number!!, contactClass, System.currentTimeMillis(), this, access, contactClass.name)
        // Uri.encode escapes reserved characters, so "+15551234" becomes "tel:%2B15551234" and the
        // dialler receives the number intact.
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(access))))
        // Closing right after the call starts means Back does not return to this confirmation.
        finish()
    }

    /** Reports the saved pinless number to the caller and closes the screen. */
    fun setResultAndFinish() {
        // pinlessNumberId may still be "" if no result has filled it.
        setResult(RESULT_OK, Intent().putExtra("pinless_number_id", pinlessNumberId))
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, so even items it does not handle count as consumed.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "offline_calling_confirmation", false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A server answer that arrives after this point finds the handler null.
        handler = null
    }

    companion object {
        /** Receives ApiCalls.setAccessNumberForward's answer (what 3). */
        @JvmField
        var handler: Handler? = null

        /**
         * Switches to the Main dispatcher so that coroutine code running on IO can call
         * fetchAccessNumber, which changes views.
         */
        @JvmStatic
        suspend fun fetchAccessNumber(confirmation: OfflineCallingConfirmation, accessNumber: String?, number: String?) {
            withContext(Dispatchers.Main) {
                confirmation.fetchAccessNumber(accessNumber, number)
            }
        }
    }
}
