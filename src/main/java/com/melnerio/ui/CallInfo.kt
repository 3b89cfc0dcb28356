/*
 * Shows the details of one recent call, whose id arrives in the intent extras. onCreate inflates
 * the layout, checks that each required view exists, and copies the views into fields. It then
 * shows shimmer placeholders and launches LoadCallInfo in the view model's scope. Two LiveData
 * observers fill in the number and a list adapter as results arrive, and the callLogs observer
 * switches the placeholders off. The component manager supplies the injected fields and the
 * ViewModel factory, and onStart/onStop keep a counter shared with other screens.
 */
package com.melnerio.ui

import activities.ActivityCallback
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import adapters.CallLogAdapter
import app.analytics.GtmUtils
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import bindings.CallInfoBinding
import com.facebook.shimmer.ShimmerFrameLayout
import com.melnerio.R
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.managers.ManageSpeedDials
import com.melnerio.managers.ManageUI
import com.melnerio.model.CallLog
import com.melnerio.ui.viewmodels.CallInfoViewModel
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import javax.inject.Inject
import logging.AppLogger
import dagger.hilt.internal.GeneratedComponentManager
import tasks.LoadCallInfo
import androidx.viewbinding.ViewBindings

/**
 * Takes part in dependency injection by exposing its component through GeneratedComponentManager,
 * which the defaultViewModelProviderFactory override below depends on.
 */
class CallInfo : AppCompatActivity(), GeneratedComponentManager<Any> {

    companion object {
        @JvmField
        val DEFAULT_VALUE = 0
    }


    /**
     * Volatile so that the unlocked first null check in componentManager() sees an instance fully
     * assigned by another thread.
     */
    @Volatile
    var componentManager: ActivityComponentManager? = null

    /**
     * Used only as the monitor in componentManager(), so only one thread can create the manager.
     */
    val componentManagerLock = Any()

    var injected = false

    init {
        // Registered in the initializer so the listener exists before the first onCreate fires
        // context-available callbacks; the second argument is passed through as given.
        addOnContextAvailableListener(ActivityCallback(this, 6))
    }

    // Lazily creates the component manager with double-checked locking
    fun componentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(componentManagerLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        // Non-null here because one of the checks above assigned it, and this class never resets
        // it to null.
        return componentManager!!
    }

    /**
     * Delegates to the lazily built manager, so the first call here creates it.
     */
    override fun generatedComponent(): Any = componentManager().generatedComponent()

    /**
     * The cast throws ClassCastException if the component is not an ActivityComponentHolder. The
     * `by viewModels()` delegate reads this factory the first time viewModel is accessed.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    /**
     * Calls super.onCreate, so it must run first in onCreate.
     */
    fun createWithSavedStateHolder(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * These view fields are assigned from the binding in onCreate. Reading one earlier throws
     * UninitializedPropertyAccessException, and setLoadingState relies on all of them being set.
     */
    lateinit var nameTV: TextView
    lateinit var numberTV: TextView
    lateinit var callInfoCountry: TextView
    lateinit var addToNewContactTV: TextView
    lateinit var addToExistingContactTV: TextView
    lateinit var callInfoFlag: ImageView
    lateinit var profileContactImg: ImageView
    lateinit var phoneNumbersLV: ListView
    lateinit var callLogsLV: ListView
    lateinit var countryContainer: RelativeLayout
    lateinit var callInfoNewContactContainer: ConstraintLayout
    lateinit var shimmerCallInfoName: ShimmerFrameLayout
    lateinit var shimmerCallInfoNumber: ShimmerFrameLayout
    lateinit var shimmerCallInfoCountry: ShimmerFrameLayout
    lateinit var shimmerCallLogsList: ShimmerFrameLayout
    lateinit var shimmerPhoneNumbersList: ShimmerFrameLayout
    lateinit var shimmerCallInfoButtons: ShimmerFrameLayout
    lateinit var shimmerCallInfoCompany: ShimmerFrameLayout
    lateinit var shimmerCallInfoEmail: ShimmerFrameLayout

    /**
     * Set through injection, never inside this class; manageContacts is used by the click
     * listeners and gtmUtils in onResume.
     */
    @Inject lateinit var gtmUtils: GtmUtils
    @Inject lateinit var manageUI: ManageUI
    @Inject lateinit var writeLog: AppLogger
    @Inject lateinit var manageOfflineCalls: ManageOfflineCalls
    @Inject lateinit var manageSpeedDials: ManageSpeedDials
    @Inject lateinit var manageContacts: ManageContacts

    /**
     * Only the callLogs observer assigns this, which is why both click listeners check
     * isInitialized first.
     */
    lateinit var callLog: CallLog
    /**
     * Replaced with a new adapter each time phoneNumbers emits an available list.
     */
    lateinit var listAdapter: CallLogAdapter
    /**
     * Keeps 0 until the extras are read; Bundle.getLong also returns 0 when the key is absent.
     */
    var recentCallId: Long = 0L

    /**
     * Null until every lookup in onCreate succeeds; the !! reads after the bound check rely on
     * that.
     */
    var binding: CallInfoBinding? = null

    /**
     * Created on the first access, in onCreate, through the defaultViewModelProviderFactory above.
     */
    val viewModel: CallInfoViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must stay first, because super.onCreate has to run before any other setup in this
        // method.
        createWithSavedStateHolder(savedInstanceState)

        // Inflated with no parent and no attach, so the root itself later becomes the content
        // view.
        val view = layoutInflater.inflate(R.layout.activity_call_info, null, false)
        // Moved forward before each lookup so that, on failure, it holds the id that returned
        // null. For example, a missing call_info_flag stops the block after missingId was set to
        // call_info_flag, and the exception names that view.
        var missingId = R.id.add_to_existing_contact
        // Looks up every view of the layout, remembering the id of the first one that is missing
        val bound = run bind@{
            val addToExistingContact = ViewBindings.findChildViewById<TextView>(view, R.id.add_to_existing_contact) ?: return@bind false
            missingId = R.id.add_to_new_contact
            val addToNewContact = ViewBindings.findChildViewById<TextView>(view, R.id.add_to_new_contact) ?: return@bind false
            missingId = R.id.call_info_country
            val callInfoCountry = ViewBindings.findChildViewById<TextView>(view, R.id.call_info_country) ?: return@bind false
            missingId = R.id.call_info_divider
            // Looked up only to require that it exists; the divider is not stored or passed to the
            // binding.
            ViewBindings.findChildViewById<View>(view, R.id.call_info_divider) ?: return@bind false
            missingId = R.id.call_info_flag
            val callInfoFlag = ViewBindings.findChildViewById<ImageView>(view, R.id.call_info_flag) ?: return@bind false
            missingId = R.id.call_info_flag_and_country
            val callInfoFlagAndCountry =
                ViewBindings.findChildViewById<RelativeLayout>(view, R.id.call_info_flag_and_country) ?: return@bind false
            missingId = R.id.call_info_name
            val callInfoName = ViewBindings.findChildViewById<TextView>(view, R.id.call_info_name) ?: return@bind false
            missingId = R.id.call_info_new_contact_container
            val callInfoNewContactContainer =
                ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.call_info_new_contact_container) ?: return@bind false
            missingId = R.id.call_info_number
            val callInfoNumber = ViewBindings.findChildViewById<TextView>(view, R.id.call_info_number) ?: return@bind false
            missingId = R.id.call_logs_list
            val callLogsList = ViewBindings.findChildViewById<ListView>(view, R.id.call_logs_list) ?: return@bind false
            // Throws ClassCastException if the layout root is not a NestedScrollView. This cast
            // does not change missingId.
            val rootView = view as NestedScrollView
            missingId = R.id.phone_numbers_list
            val phoneNumbersList = ViewBindings.findChildViewById<ListView>(view, R.id.phone_numbers_list) ?: return@bind false
            missingId = R.id.profile_contact_img
            val profileContactImg = ViewBindings.findChildViewById<ImageView>(view, R.id.profile_contact_img) ?: return@bind false
            missingId = R.id.shimmer_view_container_call_info_buttons
            val shimmerViewContainerCallInfoButtons =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmer_view_container_call_info_buttons) ?: return@bind false
            missingId = R.id.shimmer_view_container_call_info_company
            val shimmerViewContainerCallInfoCompany =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmer_view_container_call_info_company) ?: return@bind false
            missingId = R.id.shimmer_view_container_call_info_email
            val shimmerViewContainerCallInfoEmail =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmer_view_container_call_info_email) ?: return@bind false
            missingId = R.id.shimmer_view_container_call_info_flag_and_country
            val shimmerViewContainerCallInfoFlagAndCountry =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmer_view_container_call_info_flag_and_country) ?: return@bind false
            missingId = R.id.shimmer_view_container_call_info_name
            val shimmerViewContainerCallInfoName =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmer_view_container_call_info_name) ?: return@bind false
            missingId = R.id.shimmer_view_container_call_info_number
            val shimmerViewContainerCallInfoNumber =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmer_view_container_call_info_number) ?: return@bind false
            missingId = R.id.shimmer_view_container_call_logs_list
            val shimmerViewContainerCallLogsList =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmer_view_container_call_logs_list) ?: return@bind false
            missingId = R.id.shimmer_view_container_phone_numbers_list
            val shimmerViewContainerPhoneNumbersList =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, R.id.shimmer_view_container_phone_numbers_list) ?: return@bind false

            // The arguments are positional and must follow CallInfoBinding's parameter order.
            binding = CallInfoBinding(
                rootView,
                addToExistingContact,
                addToNewContact,
                callInfoCountry,
                callInfoFlag,
                callInfoFlagAndCountry,
                callInfoName,
                callInfoNewContactContainer,
                callInfoNumber,
                callLogsList,
                phoneNumbersList,
                profileContactImg,
                shimmerViewContainerCallInfoButtons,
                shimmerViewContainerCallInfoCompany,
                shimmerViewContainerCallInfoEmail,
                shimmerViewContainerCallInfoFlagAndCountry,
                shimmerViewContainerCallInfoName,
                shimmerViewContainerCallInfoNumber,
                shimmerViewContainerCallLogsList,
                shimmerViewContainerPhoneNumbersList
            )
            // Runs only after every lookup succeeded, so nothing is shown when a view is missing.
            setContentView(rootView)
            // true marks success; each return@bind false leaves the block early with missingId
            // pointing at the failed lookup.
            true
        }
        if (!bound) {
            // Turns the numeric id into its full resource name for the message.
            val resourceName = view.resources.getResourceName(missingId)
            // Throwing here aborts onCreate, so the activity fails to start.
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }

        // binding was assigned inside the block whenever bound is true, so these !! reads find it
        // set.
        nameTV = binding!!.callInfoName
        numberTV = binding!!.callInfoNumber
        callInfoCountry = binding!!.callInfoCountry
        addToNewContactTV = binding!!.addToNewContact
        addToExistingContactTV = binding!!.addToExistingContact
        callInfoFlag = binding!!.callInfoFlag
        profileContactImg = binding!!.profileContactImg
        phoneNumbersLV = binding!!.phoneNumbersList
        callLogsLV = binding!!.callLogsList
        countryContainer = binding!!.callInfoFlagAndCountry
        callInfoNewContactContainer = binding!!.callInfoNewContactContainer
        shimmerCallInfoName = binding!!.shimmerViewContainerCallInfoName
        shimmerCallInfoNumber = binding!!.shimmerViewContainerCallInfoNumber
        // The country shimmer is the flag-and-country container, matching countryContainer below.
        shimmerCallInfoCountry = binding!!.shimmerViewContainerCallInfoFlagAndCountry
        shimmerCallLogsList = binding!!.shimmerViewContainerCallLogsList
        shimmerPhoneNumbersList = binding!!.shimmerViewContainerPhoneNumbersList
        shimmerCallInfoButtons = binding!!.shimmerViewContainerCallInfoButtons
        shimmerCallInfoCompany = binding!!.shimmerViewContainerCallInfoCompany
        shimmerCallInfoEmail = binding!!.shimmerViewContainerCallInfoEmail

        // Starts in the loading state before any data is requested; the callLogs observer ends it.
        setLoadingState(true)

        addToNewContactTV.setOnClickListener {
            // Reads callLog, which only the callLogs observer below assigns, so a tap before the
            // details load does nothing. The number is passed as a string.
            if (::callLog.isInitialized) manageContacts.addToContacts(callLog.number.toString(), false, this)
        }

        addToExistingContactTV.setOnClickListener {
            // Same call as the new-contact listener, but with true instead of false as the second
            // argument.
            if (::callLog.isInitialized) manageContacts.addToContacts(callLog.number.toString(), true, this)
        }

        // Null when the theme provides no action bar; the up button and title are then skipped.
        val actionBar = getSupportActionBar()
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setTitle(getString(R.string.details))
        }

        val extras = intent.extras
        // Without extras no load is launched, and the shimmers stay on unless callLogs already
        // holds a value.
        if (extras != null) {
            recentCallId = extras.getLong("recent_call_id")
            val model = viewModel
            val callId = recentCallId
            // Launched in viewModelScope, so the load outlives a configuration change and is
            // cancelled when the view model is cleared. Every onCreate, including after rotation,
            // launches another load.
            model.viewModelScope.launch(block = LoadCallInfo(model, callId, null))
        }

        // Bound to this activity's lifecycle. LiveData replays the latest value to a new observer,
        // so a recreated screen receives the loaded log without waiting for a new load.
        viewModel.callLogs.observe(this) { log ->
            if (log != null) {
                callLog = log
                numberTV.text = log.number
                // Every non-null emission ends the loading state; a null emission leaves the
                // shimmers running.
                setLoadingState(false)
            }
        }

        // The adapter is built from result.numbers and attached to callLogsLV. A null or
        // unavailable result leaves any earlier adapter in place, and this observer never changes
        // the loading state.
        viewModel.phoneNumbers.observe(this) { result ->
            if (result != null && result.isNumbersListAvailable) {
                listAdapter = CallLogAdapter(this, result.numbers)
                callLogsLV.adapter = listAdapter
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Shows shimmer placeholders instead of the details while they are loading
    fun setLoadingState(isLoading: Boolean) {
        // Header views use INVISIBLE, which keeps their layout space; the lists use GONE, which
        // collapses it.
        if (isLoading) {
            nameTV.visibility = View.INVISIBLE
            numberTV.visibility = View.INVISIBLE
            countryContainer.visibility = View.INVISIBLE
            phoneNumbersLV.visibility = View.GONE
            callLogsLV.visibility = View.GONE

            // Both branches iterate over the same eight containers, so any new shimmer has to be
            // added to both lists.
            listOf(
                shimmerCallInfoName,
                shimmerCallInfoNumber,
                shimmerCallInfoCountry,
                shimmerCallLogsList,
                shimmerPhoneNumbersList,
                shimmerCallInfoButtons,
                shimmerCallInfoCompany,
                shimmerCallInfoEmail
            ).forEach {
                it.startShimmer()
                it.visibility = View.VISIBLE
            }
        } else {
            listOf(
                shimmerCallInfoName,
                shimmerCallInfoNumber,
                shimmerCallInfoCountry,
                shimmerCallLogsList,
                shimmerPhoneNumbersList,
                shimmerCallInfoButtons,
                shimmerCallInfoCompany,
                shimmerCallInfoEmail
            ).forEach {
                // The shimmer is stopped as well as hidden, so no animation keeps running behind
                // the revealed details.
                it.stopShimmer()
                it.visibility = View.GONE
            }
            nameTV.visibility = View.VISIBLE
            numberTV.visibility = View.VISIBLE
            countryContainer.visibility = View.VISIBLE
            callLogsLV.visibility = View.VISIBLE
            phoneNumbersLV.visibility = View.VISIBLE
        }
    }


    /**
     * Returns true for every item, so no selection reaches super; only the home (up) button
     * finishes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    override fun onStart() {
        super.onStart()
        // Shared static counter in MainActivity, adjusted by this screen in onStart and onStop.
        MainActivity.startedCount += 1
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen logs another "call_info" view.
        gtmUtils.logScreenView(this, "call_info", false)
    }

    override fun onStop() {
        super.onStop()
        // Balances the increment in onStart, so the counter changes only while this screen is
        // started.
        MainActivity.startedCount -= 1
    }
}
