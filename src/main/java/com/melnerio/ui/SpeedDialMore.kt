/*
 * Shows the details of one speed-dial entry (contact name, number, country flag, call and SMS
 * rates and an offline-call row) and lets the user call, text, place an offline call or edit the
 * entry. onCreate runs the base onCreate through initActivity, inflates the layout, looks up every
 * required view, builds the binding and copies its views into lateinit fields, then wires click
 * listeners and the action bar. It reads the entry from the intent extras, fills the views, starts
 * a background SpeedDialLookup with the view model, and observes two view model LiveData streams
 * through SpeedDialContactsHandler instances. Helpers reach the views through alias getters, and
 * the view model comes from a factory obtained from the activity component, which componentManager
 * creates lazily under a lock.
 */
package com.melnerio.ui

import activities.ActivityCallback
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import app.analytics.GtmUtils
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import binding.ActivitySpeedDialMoreBinding
import app.sip.SpeedDialContactsHandler
import app.sip.SpeedDialMoreClickListener
import app.sip.speedDialMoreOffline
import androidx.core.content.ContextCompat
import com.melnerio.R
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.managers.ManageSpeedDials
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import coroutines.DispatcherRegistry
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import java.util.regex.Pattern
import javax.inject.Inject
import logging.AppLogger
import app.billing.SessionHelper
import app.viewmodel.tasks.SpeedDialLookup
import androidx.viewbinding.ViewBindings.findChildViewById

/**
 * Implementing GeneratedComponentManager makes generatedComponent() available to the view model
 * factory getter below, which casts its result to ActivityComponentHolder; a component of another
 * type would fail that cast with a ClassCastException.
 */
class SpeedDialMore : AppCompatActivity(), GeneratedComponentManager<Any> {

    /**
     * Stays null until onCreate has found every required view; it is assigned once, just before
     * setContentView, and onCreate throws before assigning it if any view is missing.
     */
    var binding: ActivitySpeedDialMoreBinding? = null

    /**
     * Used only by the edit menu item in onOptionsItemSelected, which passes it the entry's
     * digits, name and number.
     */
    @Inject
    lateinit var speedDialsManager: ManageSpeedDials

    @Inject
    lateinit var contactsManager: ManageContacts

    /**
     * Formats the displayed number in onCreate and is also exposed to helpers as manageNumbers.
     */
    @Inject lateinit var numbersManager: ManageNumbers
    /**
     * Anchored at both ends, so only the exact rate string "/sms" matches: "/sms" takes the
     * unavailable branch in onCreate, while "0.05" or "/sms2" are shown as they are.
     */
    val smsPattern = Pattern.compile("^/sms$")

    @Inject
    lateinit var offlineCallsManager: ManageOfflineCalls

    /**
     * This and the next five fields come from the intent extras in onCreate; each stays null when
     * the extras are absent or lack its key.
     */
    var digits: String? = null
    var contactName: String? = null
    /**
     * May be shortened to its first 24 characters in onCreate, and that shortened value is what
     * the edit menu item passes on.
     */
    var phoneNumber: String? = null
    /**
     * A drawable resource name, resolved to an id with getIdentifier in onCreate.
     */
    var flagName: String? = null
    var callRate: String? = null
    /**
     * Replaced by "-" in onCreate when it matches smsPattern, so later readers of the field see
     * the dash rather than the original value.
     */
    var smsRate: String? = null


    @Inject
    lateinit var sessionHelper: SessionHelper

    /**
     * Receives the analytics event logged when an offline call is placed.
     */
    @Inject
    lateinit var gtmUtils: GtmUtils

    /**
     * Writes the log line for the offline call button.
     */
    @Inject
    lateinit var writeLog: AppLogger

    /**
     * This and the other lateinit view fields are assigned only in onCreate after the binding is
     * built; reading one earlier throws UninitializedPropertyAccessException.
     */
    lateinit var flag: ImageView

    lateinit var smsImg: ImageView

    lateinit var callImg: ImageView

    lateinit var contactImage: ImageView

    lateinit var offlineFlagImage: ImageView

    lateinit var offlineCallImg: ImageView

    lateinit var numberTV: TextView

    lateinit var smsRateTV: TextView

    lateinit var callRateTV: TextView

    lateinit var numberTypeTV: TextView

    lateinit var nameTV: TextView

    lateinit var offlineNumberTV: TextView

    lateinit var numberAsteriskTV: TextView

    lateinit var offlineCallRateTV: TextView

    lateinit var offlineNumberTypeTV: TextView

    lateinit var offlineNumberAsteriskTV: TextView

    lateinit var offlineItemDescriptionTV: TextView

    /**
     * Holds the sdm_offline_nr container, which helpers reach under the name sdm_offline_nr.
     */
    lateinit var offlineNumberRow: RelativeLayout

    /**
     * Holds the sdm_nr_container row; the whole row gets its own click listener, with index 2, in
     * onCreate.
     */
    lateinit var callRow: RelativeLayout

    // The names the speed-dial helpers (SpeedDialContactsHandler, SpeedDialOfflineUpdater) use
    val profileImg: ImageView get() = contactImage
    val offlineCallFlag: ImageView get() = offlineFlagImage
    /**
     * countryDescriptionTV and accessNrDesc are the two asterisk text views, sdm_number_asterisk
     * and sdm_offline_number_asterisk, under other names; each getter reads its lateinit field on
     * every call, so it throws if used before onCreate has bound the views.
     */
    val countryDescriptionTV: TextView get() = numberAsteriskTV
    val accessNrDesc: TextView get() = offlineNumberAsteriskTV
    val sdm_offline_item_descriptionTV: TextView get() = offlineItemDescriptionTV
    val sdm_offline_nr: RelativeLayout get() = offlineNumberRow
    /**
     * Returns the same injected instance as numbersManager, so helpers and this activity format
     * numbers with one object.
     */
    val manageNumbers: ManageNumbers get() = numbersManager

    /**
     * This runs the base onCreate and must stay the first call in onCreate, before any view or
     * view model work.
     */
    fun initActivity(savedInstanceState: Bundle?) {
        // ComponentActivity's onCreate dispatches the context-available listeners, so the listener
        // added in the init block runs during this call.
        super.onCreate(savedInstanceState)
    }

    /**
     * by viewModels() with no factory argument uses this property, so SpeedDialViewModel is built
     * by the component's viewModelFactory, which wraps the activity factory made from this
     * activity and the superclass default factory. Reading it calls generatedComponent(), which
     * creates the component manager on first use.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    /**
     * Order matters: the base onCreate, then the views and binding, then listeners, extras and
     * view contents, and only then the view model work. On success the method returns before
     * reaching the throw at its end; any missing view falls through to that throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come first; see the documentation on initActivity.
        initActivity(savedInstanceState)
        // Inflated with no parent and not attached; the root is later cast to RelativeLayout, so
        // the layout's root element must be a RelativeLayout or that cast throws
        // ClassCastException.
        val view = layoutInflater.inflate(R.layout.activity_speed_dial_more, null, false)
        // Bind the layout's views; the first missing one is reported below
        var missingId = R.id.sdm_call_btn
        // findChildViewById searches the inflated tree for the id and returns null when no view
        // has it, which sends control down the failure path.
        val sdmCallBtn = findChildViewById<ImageView>(view, R.id.sdm_call_btn)
        if (sdmCallBtn != null) {
            missingId = R.id.sdm_call_rate
            val sdmCallRate = findChildViewById<TextView>(view, R.id.sdm_call_rate)
            if (sdmCallRate != null) {
                missingId = R.id.sdm_contact_img
                val sdmContactImg = findChildViewById<ImageView>(view, R.id.sdm_contact_img)
                if (sdmContactImg != null) {
                    missingId = R.id.sdm_contact_name
                    val sdmContactName = findChildViewById<TextView>(view, R.id.sdm_contact_name)
                    if (sdmContactName != null) {
                        missingId = R.id.sdm_contact_row
                        // Some views are only checked for presence and are never passed to
                        // ActivitySpeedDialMoreBinding. The layout must still contain them, or onCreate throws.
                        if (findChildViewById<RelativeLayout>(view, R.id.sdm_contact_row) != null) {
                            missingId = R.id.sdm_divider
                            if (findChildViewById<android.view.View>(view, R.id.sdm_divider) != null) {
                                missingId = R.id.sdm_flag
                                val sdmFlag = findChildViewById<ImageView>(view, R.id.sdm_flag)
                                if (sdmFlag != null) {
                                    missingId = R.id.sdm_flag_container
                                    if (findChildViewById<RelativeLayout>(view, R.id.sdm_flag_container) != null) {
                                        missingId = R.id.sdm_header
                                        if (findChildViewById<RelativeLayout>(view, R.id.sdm_header) != null) {
                                            missingId = R.id.sdm_info_container
                                            if (findChildViewById<RelativeLayout>(view, R.id.sdm_info_container) != null) {
                                                missingId = R.id.sdm_main_container
                                                if (findChildViewById<RelativeLayout>(view, R.id.sdm_main_container) != null) {
                                                    missingId = R.id.sdm_nr_container
                                                    val sdmNrContainer = findChildViewById<RelativeLayout>(view, R.id.sdm_nr_container)
                                                    if (sdmNrContainer != null) {
                                                        missingId = R.id.sdm_number
                                                        val sdmNumber = findChildViewById<TextView>(view, R.id.sdm_number)
                                                        if (sdmNumber != null) {
                                                            missingId = R.id.sdm_number_asterisk
                                                            val sdmNumberAsterisk = findChildViewById<TextView>(view, R.id.sdm_number_asterisk)
                                                            if (sdmNumberAsterisk != null) {
                                                                missingId = R.id.sdm_number_label
                                                                if (findChildViewById<TextView>(view, R.id.sdm_number_label) != null) {
                                                                    missingId = R.id.sdm_number_title
                                                                    if (findChildViewById<TextView>(view, R.id.sdm_number_title) != null) {
                                                                        missingId = R.id.sdm_number_type
                                                                        val sdmNumberType = findChildViewById<TextView>(view, R.id.sdm_number_type)
                                                                        if (sdmNumberType != null) {
                                                                            missingId = R.id.sdm_offline_call_btn
                                                                            val sdmOfflineCallBtn = findChildViewById<ImageView>(view, R.id.sdm_offline_call_btn)
                                                                            if (sdmOfflineCallBtn != null) {
                                                                                missingId = R.id.sdm_offline_call_rate
                                                                                val sdmOfflineCallRate = findChildViewById<TextView>(view, R.id.sdm_offline_call_rate)
                                                                                if (sdmOfflineCallRate != null) {
                                                                                    missingId = R.id.sdm_offline_container
                                                                                    if (findChildViewById<RelativeLayout>(view, R.id.sdm_offline_container) != null) {
                                                                                        missingId = R.id.sdm_offline_flag
                                                                                        val sdmOfflineFlag = findChildViewById<ImageView>(view, R.id.sdm_offline_flag)
                                                                                        if (sdmOfflineFlag != null) {
                                                                                            missingId = R.id.sdm_offline_flag_container
                                                                                            if (findChildViewById<RelativeLayout>(view, R.id.sdm_offline_flag_container) != null) {
                                                                                                missingId = R.id.sdm_offline_header
                                                                                                if (findChildViewById<RelativeLayout>(view, R.id.sdm_offline_header) != null) {
                                                                                                    missingId = R.id.sdm_offline_item_description
                                                                                                    val sdmOfflineItemDescription = findChildViewById<TextView>(view, R.id.sdm_offline_item_description)
                                                                                                    if (sdmOfflineItemDescription != null) {
                                                                                                        missingId = R.id.sdm_offline_item_row
                                                                                                        if (findChildViewById<RelativeLayout>(view, R.id.sdm_offline_item_row) != null) {
                                                                                                            missingId = R.id.sdm_offline_main
                                                                                                            if (findChildViewById<RelativeLayout>(view, R.id.sdm_offline_main) != null) {
                                                                                                                missingId = R.id.sdm_offline_nr
                                                                                                                val sdmOfflineNr = findChildViewById<RelativeLayout>(view, R.id.sdm_offline_nr)
                                                                                                                if (sdmOfflineNr != null) {
                                                                                                                    missingId = R.id.sdm_offline_number
                                                                                                                    val sdmOfflineNumber = findChildViewById<TextView>(view, R.id.sdm_offline_number)
                                                                                                                    if (sdmOfflineNumber != null) {
                                                                                                                        missingId = R.id.sdm_offline_number_asterisk
                                                                                                                        val sdmOfflineNumberAsterisk = findChildViewById<TextView>(view, R.id.sdm_offline_number_asterisk)
                                                                                                                        if (sdmOfflineNumberAsterisk != null) {
                                                                                                                            missingId = R.id.sdm_offline_number_label
                                                                                                                            if (findChildViewById<TextView>(view, R.id.sdm_offline_number_label) != null) {
                                                                                                                                missingId = R.id.sdm_offline_number_title
                                                                                                                                if (findChildViewById<TextView>(view, R.id.sdm_offline_number_title) != null) {
                                                                                                                                    missingId = R.id.sdm_offline_number_type
                                                                                                                                    val sdmOfflineNumberType = findChildViewById<TextView>(view, R.id.sdm_offline_number_type)
                                                                                                                                    if (sdmOfflineNumberType != null) {
                                                                                                                                        missingId = R.id.sdm_sms_btn
                                                                                                                                        val sdmSmsBtn = findChildViewById<ImageView>(view, R.id.sdm_sms_btn)
                                                                                                                                        if (sdmSmsBtn != null) {
                                                                                                                                            missingId = R.id.sdm_sms_rate
                                                                                                                                            val sdmSmsRate = findChildViewById<TextView>(view, R.id.sdm_sms_rate)
                                                                                                                                            if (sdmSmsRate != null) {
                                                                                                                                                // Reached only after every lookup succeeded, so each
                                                                                                                                                // value passed to the binding is non-null here.
                                                                                                                                                val root = view as RelativeLayout
                                                                                                                                                // The argument order must match ActivitySpeedDialMoreBinding's
                                                                                                                                                // constructor. Several arguments share a type, so
                                                                                                                                                // swapping two of them compiles but binds the wrong
                                                                                                                                                // views.
                                                                                                                                                binding = ActivitySpeedDialMoreBinding(root, sdmCallBtn, sdmCallRate, sdmContactImg, sdmContactName, sdmFlag, sdmNrContainer, sdmNumber, sdmNumberAsterisk, sdmNumberType, sdmOfflineCallBtn, sdmOfflineCallRate, sdmOfflineFlag, sdmOfflineItemDescription, sdmOfflineNr, sdmOfflineNumber, sdmOfflineNumberAsterisk, sdmOfflineNumberType, sdmSmsBtn, sdmSmsRate)
                                                                                                                                                // Nothing is shown until this call; every view
                                                                                                                                                // lookup above works on the detached tree.
                                                                                                                                                setContentView(root)
                                                                                                                                                // The binding was assigned just above. These copies
                                                                                                                                                // let later methods and helpers use plain fields
                                                                                                                                                // instead of going through the nullable binding.
                                                                                                                                                flag = binding!!.sdmFlag
                                                                                                                                                smsImg = binding!!.sdmSmsBtn
                                                                                                                                                callImg = binding!!.sdmCallBtn
                                                                                                                                                contactImage = binding!!.sdmContactImg
                                                                                                                                                offlineFlagImage = binding!!.sdmOfflineFlag
                                                                                                                                                offlineCallImg = binding!!.sdmOfflineCallBtn
                                                                                                                                                numberTV = binding!!.sdmNumber
                                                                                                                                                smsRateTV = binding!!.sdmSmsRate
                                                                                                                                                callRateTV = binding!!.sdmCallRate
                                                                                                                                                numberTypeTV = binding!!.sdmNumberType
                                                                                                                                                nameTV = binding!!.sdmContactName
                                                                                                                                                offlineNumberTV = binding!!.sdmOfflineNumber
                                                                                                                                                numberAsteriskTV = binding!!.sdmNumberAsterisk
                                                                                                                                                offlineCallRateTV = binding!!.sdmOfflineCallRate
                                                                                                                                                offlineNumberTypeTV = binding!!.sdmOfflineNumberType
                                                                                                                                                offlineNumberAsteriskTV = binding!!.sdmOfflineNumberAsterisk
                                                                                                                                                offlineItemDescriptionTV = binding!!.sdmOfflineItemDescription
                                                                                                                                                offlineNumberRow = binding!!.sdmOfflineNr
                                                                                                                                                callRow = binding!!.sdmNrContainer
                                                                                                                                                // Each clickable view gets its own listener built
                                                                                                                                                // with this activity and a distinct index from 0 to
                                                                                                                                                // 4; the listener decides what each index does.
                                                                                                                                                callImg.setOnClickListener(SpeedDialMoreClickListener(this, 0))
                                                                                                                                                smsImg.setOnClickListener(SpeedDialMoreClickListener(this, 1))
                                                                                                                                                callRow.setOnClickListener(SpeedDialMoreClickListener(this, 2))
                                                                                                                                                offlineCallImg.setOnClickListener(SpeedDialMoreClickListener(this, 3))
                                                                                                                                                offlineNumberTV.setOnClickListener(SpeedDialMoreClickListener(this, 4))
                                                                                                                                                // supportActionBar is null when the theme provides
                                                                                                                                                // no action bar; then the up button and the title
                                                                                                                                                // are skipped.
                                                                                                                                                val actionBar = supportActionBar
                                                                                                                                                if (actionBar != null) {
                                                                                                                                                    actionBar.setDisplayHomeAsUpEnabled(true)
                                                                                                                                                    actionBar.title = getString(R.string.speed_dial_details)
                                                                                                                                                }
                                                                                                                                                // With no extras at all the block is skipped and all
                                                                                                                                                // six fields keep their null values; a missing key
                                                                                                                                                // also yields null from getString.
                                                                                                                                                intent.extras?.apply {
                                                                                                                                                    digits = getString("digit")
                                                                                                                                                    contactName = getString("name")
                                                                                                                                                    phoneNumber = getString("number")
                                                                                                                                                    flagName = getString("flag")
                                                                                                                                                    callRate = getString("call_rate")
                                                                                                                                                    smsRate = getString("sms_rate")
                                                                                                                                                    getInt("id")
                                                                                                                                                }
                                                                                                                                                // The name goes in unformatted; only the number is
                                                                                                                                                // passed through formatNumber.
                                                                                                                                                nameTV.text = contactName
                                                                                                                                                // An empty number leaves both number views with the
                                                                                                                                                // text they have in the layout.
                                                                                                                                                if (phoneNumber!!.isNotEmpty()) {
                                                                                                                                                    // Numbers are shown with at most 24 characters
                                                                                                                                                    if (phoneNumber!!.length >= 24) {
                                                                                                                                                        // Keeps characters 0 to 23. A 30-character number
                                                                                                                                                        // becomes its first 24 characters, and a number of
                                                                                                                                                        // exactly 24 is unchanged because substring(0, 24)
                                                                                                                                                        // returns the whole string.
                                                                                                                                                        phoneNumber = phoneNumber!!.substring(DEFAULT_VALUE, 24)
                                                                                                                                                    }
                                                                                                                                                    // The same shortened number is formatted twice, once
                                                                                                                                                    // for the main row and once for the offline row, so
                                                                                                                                                    // both rows always show the same text.
                                                                                                                                                    numberTV.text = numbersManager.formatNumber(phoneNumber)
                                                                                                                                                    offlineNumberTV.text = numbersManager.formatNumber(phoneNumber)
                                                                                                                                                }
                                                                                                                                                // getIdentifier looks up a drawable by name in this
                                                                                                                                                // package and returns 0 when no drawable has that
                                                                                                                                                // name.
                                                                                                                                                val identifier = resources.getIdentifier(flagName, "drawable", packageName)
                                                                                                                                                flag.setImageResource(identifier)
                                                                                                                                                // Any rate other than the exact text "/sms" is shown
                                                                                                                                                // as it is. "/sms" tints the SMS icon with the
                                                                                                                                                // unavailable color, shows "-" and also overwrites
                                                                                                                                                // the smsRate field with "-".
                                                                                                                                                if (!smsPattern.matcher(smsRate).matches()) {
                                                                                                                                                    smsRateTV.text = smsRate
                                                                                                                                                } else {
                                                                                                                                                    smsImg.setColorFilter(ContextCompat.getColor(this, R.color.sms_unavailable_icon))
                                                                                                                                                    smsRateTV.text = "-"
                                                                                                                                                    smsRate = "-"
                                                                                                                                                }
                                                                                                                                                // The main row and the offline row show the same
                                                                                                                                                // call rate.
                                                                                                                                                callRateTV.text = callRate
                                                                                                                                                offlineCallRateTV.text = callRate
                                                                                                                                                // The view model and number are copied into locals
                                                                                                                                                // before launch, so the coroutine uses the values of
                                                                                                                                                // this moment even if the fields change later.
                                                                                                                                                if (phoneNumber != null) {
                                                                                                                                                    // Reading viewModel here resolves the lazy view
                                                                                                                                                    // model on the main thread, before the coroutine
                                                                                                                                                    // starts.
                                                                                                                                                    val model = viewModel
                                                                                                                                                    val number = phoneNumber!!
                                                                                                                                                    // SpeedDialLookup runs on the IO dispatcher in a new
                                                                                                                                                    // scope, so its work stays off the main thread.
                                                                                                                                                    CoroutineScope(Dispatchers.IO).launch { SpeedDialLookup(model, number).run() }
                                                                                                                                                }
                                                                                                                                                // Observing with this activity as lifecycle owner
                                                                                                                                                // delivers values only while the activity is at
                                                                                                                                                // least started and removes the observers when it is
                                                                                                                                                // destroyed. Offline data goes to a handler built
                                                                                                                                                // with index 0 and speed-dial data to one built with
                                                                                                                                                // index 1.
                                                                                                                                                viewModel.offlineLiveData.observe(this, SpeedDialContactsHandler(this, 0)::invoke)
                                                                                                                                                viewModel.speedDialsLiveData.observe(this, SpeedDialContactsHandler(this, 1)::invoke)
                                                                                                                                                // Leaving here skips the exception below, which is
                                                                                                                                                // reached only when some lookup returned null.
                                                                                                                                                return
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full name of the missing id, for example
        // com.melnerio:id/sdm_divider, so the message says which view the layout lacks.
        throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
    }

    /**
     * Reuses the shared menu_action menu and renames its menu_item entry to the edit label;
     * returning true makes the menu show.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        val speedDial = menu.findItem(R.id.menu_item)
        speedDial.title = getString(R.string.edit_speed_dial_item)
        return true
    }

    /**
     * Returns true for every item, including ones matched by neither branch, so no item is passed
     * on to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // The up arrow closes this screen instead of navigating to a parent.
            android.R.id.home -> finish()
            // Passes the entry's digits and name and the phone number as it stands after onCreate:
            // possibly cut to 24 characters, but never formatted. The rates are not passed.
            R.id.menu_item -> speedDialsManager.editSpeedDial(
                digits,
                contactName,
                phoneNumber,
                this@SpeedDialMore
            )
            else -> {}
        }
        return true
    }

    /**
     * Lazy: the first read, in onCreate, builds the view model through
     * defaultViewModelProviderFactory, and later reads return the same instance for this
     * activity's ViewModelStore.
     */
    val viewModel by viewModels<SpeedDialViewModel>()

    /**
     * The analytics event and the log line are written synchronously, before the offline call work
     * is launched.
     */
    fun onOfflineCallPressed() {
        gtmUtils.logEvent(this@SpeedDialMore, "oc_speeddialmore_place_call")
        writeLog.log(this@SpeedDialMore, SpeedDialMore::class.java, "offlineCallImg button pressed")
        val scheduler = DispatcherRegistry.scheduler
        // The offline call work runs on the main dispatcher rather than the IO dispatcher used for
        // the speed-dial lookup.
        CoroutineScope(Dispatchers.Main).launch { speedDialMoreOffline() }
    }

    /**
     * Monitor for the double-checked creation in componentManager.
     */
    val lock = Any()

    /**
     * Volatile so that a manager created inside the lock by one thread is seen by another thread's
     * unsynchronized first check.
     */
    @Volatile
    var activityComponentManager: ActivityComponentManager? = null

    /**
     * Delegates to the component manager, creating it on the first call.
     */
    override fun generatedComponent(): Any = componentManager().generatedComponent()

    /**
     * Double-checked locking: the unsynchronized check is the fast path once the manager exists,
     * and the second check inside the lock stops two racing threads from both creating one. On
     * return the field is always non-null.
     */
    fun componentManager(): ActivityComponentManager {
        if (activityComponentManager == null) {
            synchronized(lock) {
                if (activityComponentManager == null) activityComponentManager = ActivityComponentManager(this)
            }
        }
        return activityComponentManager!!
    }

    var injected = false

    init {
        // Registered at construction, so the listener is in place before onCreate; it runs when
        // the base onCreate dispatches context availability inside initActivity.
        addOnContextAvailableListener(ActivityCallback(this, 29))
    }

    companion object {
        /**
         * Used as the start index when the phone number is cut to 24 characters.
         */
        const val DEFAULT_VALUE = 0
    }
}
