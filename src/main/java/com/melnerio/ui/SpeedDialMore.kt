package com.melnerio.ui

import activities.ActivityCallback
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import app.analytics.GtmUtils
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import binding.CallInfoBinding
import app.sip.SpeedDialContactsHandler
import app.sip.SpeedDialMoreClickListener
import app.sip.speedDialMoreOffline
import androidx.core.content.ContextCompat as ContextColors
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
import androidx.viewbinding.ViewBindings.findChildViewById as findChildView

class SpeedDialMore : AppCompatActivity(), GeneratedComponentManager<Any> {

    var binding: CallInfoBinding? = null

    @Inject
    lateinit var speedDialsManager: ManageSpeedDials

    @Inject
    lateinit var contactsManager: ManageContacts

    @Inject lateinit var numbersManager: ManageNumbers
    /**
     * The pattern is compiled once per activity instance and reused for the SMS rate check in
     * onCreate.
     */
    val smsPattern = Pattern.compile("^/sms$")

    @Inject
    lateinit var offlineCallsManager: ManageOfflineCalls

    var digits: String? = null
    var contactName: String? = null
    var phoneNumber: String? = null
    var flagName: String? = null
    var callRate: String? = null
    var smsRate: String? = null


    @Inject
    lateinit var sessionHelper: SessionHelper

    @Inject
    lateinit var gtmUtils: GtmUtils

    @Inject
    lateinit var writeLog: AppLogger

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

    lateinit var offlineNumberRow: RelativeLayout

    lateinit var callRow: RelativeLayout

    // The names the speed-dial helpers (SpeedDialContactsHandler, SpeedDialOfflineUpdater) use
    val profileImg: ImageView get() = contactImage
    val offlineCallFlag: ImageView get() = offlineFlagImage
    val countryDescriptionTV: TextView get() = numberAsteriskTV
    val accessNrDesc: TextView get() = offlineNumberAsteriskTV
    val sdm_offline_item_descriptionTV: TextView get() = offlineItemDescriptionTV
    val sdm_offline_nr: RelativeLayout get() = offlineNumberRow
    val manageNumbers: ManageNumbers get() = numbersManager

    /**
     * This runs the base onCreate and must stay the first call in onCreate, before any view or
     * view model work.
     */
    fun initActivity(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The default factory is wrapped, so that every view model requested through viewModels in
     * this activity, including SpeedDialViewModel, is created by the wrapped factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    override fun onCreate(savedInstanceState: Bundle?) {
        initActivity(savedInstanceState)
        // Inflated with no parent and not attached. The root is attached later by setContentView
        // once every required child has been found.
        val inflate = layoutInflater.inflate(2131427546, null as ViewGroup?, false)
        // Bind the layout's views; the first missing one is reported below
        var i = 2131231759
        val imageView = findChildView(inflate, 2131231759) as ImageView?
        if (imageView != null) {
            i = 2131231760
            val textView = findChildView(inflate, 2131231760) as TextView?
            if (textView != null) {
                i = 2131231761
                val imageView2 = findChildView(inflate, 2131231761) as ImageView?
                if (imageView2 != null) {
                    i = 2131231762
                    val textView2 = findChildView(inflate, 2131231762) as TextView?
                    if (textView2 != null) {
                        i = 2131231763
                        // Some views are only checked for presence and are never passed to
                        // CallInfoBinding. The layout must still contain them, or onCreate throws.
                        if (findChildView(inflate, 2131231763) as RelativeLayout? != null) {
                            i = 2131231764
                            if (findChildView<android.view.View>(inflate, 2131231764) != null) {
                                i = 2131231765
                                val imageView3 = findChildView(inflate, 2131231765) as ImageView?
                                if (imageView3 != null) {
                                    i = 2131231766
                                    if (findChildView(inflate, 2131231766) as RelativeLayout? != null) {
                                        i = 2131231767
                                        if (findChildView(inflate, 2131231767) as RelativeLayout? != null) {
                                            i = 2131231768
                                            if (findChildView(inflate, 2131231768) as RelativeLayout? != null) {
                                                i = 2131231769
                                                if (findChildView(inflate, 2131231769) as RelativeLayout? != null) {
                                                    i = 2131231770
                                                    val relativeLayout = findChildView(inflate, 2131231770) as RelativeLayout?
                                                    if (relativeLayout != null) {
                                                        i = 2131231771
                                                        val textView3 = findChildView(inflate, 2131231771) as TextView?
                                                        if (textView3 != null) {
                                                            i = 2131231772
                                                            val textView4 = findChildView(inflate, 2131231772) as TextView?
                                                            if (textView4 != null) {
                                                                i = 2131231773
                                                                if (findChildView(inflate, 2131231773) as TextView? != null) {
                                                                    i = 2131231774
                                                                    if (findChildView(inflate, 2131231774) as TextView? != null) {
                                                                        i = 2131231775
                                                                        val textView5 = findChildView(inflate, 2131231775) as TextView?
                                                                        if (textView5 != null) {
                                                                            i = 2131231776
                                                                            val imageView4 = findChildView(inflate, 2131231776) as ImageView?
                                                                            if (imageView4 != null) {
                                                                                i = 2131231777
                                                                                val textView6 = findChildView(inflate, 2131231777) as TextView?
                                                                                if (textView6 != null) {
                                                                                    i = 2131231778
                                                                                    if (findChildView(inflate, 2131231778) as RelativeLayout? != null) {
                                                                                        i = 2131231779
                                                                                        val imageView5 = findChildView(inflate, 2131231779) as ImageView?
                                                                                        if (imageView5 != null) {
                                                                                            i = 2131231780
                                                                                            if (findChildView(inflate, 2131231780) as RelativeLayout? != null) {
                                                                                                i = 2131231781
                                                                                                if (findChildView(inflate, 2131231781) as RelativeLayout? != null) {
                                                                                                    i = 2131231782
                                                                                                    val textView7 = findChildView(inflate, 2131231782) as TextView?
                                                                                                    if (textView7 != null) {
                                                                                                        i = 2131231783
                                                                                                        if (findChildView(inflate, 2131231783) as RelativeLayout? != null) {
                                                                                                            i = 2131231784
                                                                                                            if (findChildView(inflate, 2131231784) as RelativeLayout? != null) {
                                                                                                                i = 2131231785
                                                                                                                val relativeLayout2 = findChildView(inflate, 2131231785) as RelativeLayout?
                                                                                                                if (relativeLayout2 != null) {
                                                                                                                    i = 2131231786
                                                                                                                    val textView8 = findChildView(inflate, 2131231786) as TextView?
                                                                                                                    if (textView8 != null) {
                                                                                                                        i = 2131231787
                                                                                                                        val textView9 = findChildView(inflate, 2131231787) as TextView?
                                                                                                                        if (textView9 != null) {
                                                                                                                            i = 2131231788
                                                                                                                            if (findChildView(inflate, 2131231788) as TextView? != null) {
                                                                                                                                i = 2131231789
                                                                                                                                if (findChildView(inflate, 2131231789) as TextView? != null) {
                                                                                                                                    i = 2131231790
                                                                                                                                    val textView10 = findChildView(inflate, 2131231790) as TextView?
                                                                                                                                    if (textView10 != null) {
                                                                                                                                        i = 2131231791
                                                                                                                                        val imageView6 = findChildView(inflate, 2131231791) as ImageView?
                                                                                                                                        if (imageView6 != null) {
                                                                                                                                            i = 2131231792
                                                                                                                                            val textView11 = findChildView(inflate, 2131231792) as TextView?
                                                                                                                                            if (textView11 != null) {
                                                                                                                                                // The layout's root must be a RelativeLayout. Any
                                                                                                                                                // other root type makes this cast throw even after
                                                                                                                                                // every child was found.
                                                                                                                                                val root = inflate as RelativeLayout
                                                                                                                                                // The argument order must match CallInfoBinding's
                                                                                                                                                // constructor. Several arguments share a type, so
                                                                                                                                                // swapping two of them compiles but binds the wrong
                                                                                                                                                // views.
                                                                                                                                                binding = CallInfoBinding(root, imageView, textView, imageView2, textView2, imageView3, relativeLayout, textView3, textView4, textView5, imageView4, textView6, imageView5, textView7, relativeLayout2, textView8, textView9, textView10, imageView6, textView11)
                                                                                                                                                // The layout is attached before the fields below are
                                                                                                                                                // copied from the binding. Those fields are read
                                                                                                                                                // only after this point.
                                                                                                                                                setContentView(root)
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
                                                                                                                                                // All five views share SpeedDialMoreClickListener,
                                                                                                                                                // and the integer (0 to 4) is the only thing that
                                                                                                                                                // tells them apart. A new clickable view needs a
                                                                                                                                                // code not already used here.
                                                                                                                                                callImg.setOnClickListener(SpeedDialMoreClickListener(this, 0))
                                                                                                                                                smsImg.setOnClickListener(SpeedDialMoreClickListener(this, 1))
                                                                                                                                                callRow.setOnClickListener(SpeedDialMoreClickListener(this, 2))
                                                                                                                                                offlineCallImg.setOnClickListener(SpeedDialMoreClickListener(this, 3))
                                                                                                                                                offlineNumberTV.setOnClickListener(SpeedDialMoreClickListener(this, 4))
                                                                                                                                                // The action bar may be null, for example under a
                                                                                                                                                // theme without one. In that case the up button and
                                                                                                                                                // title are skipped and the screen still loads.
                                                                                                                                                val actionBar = supportActionBar
                                                                                                                                                if (actionBar != null) {
                                                                                                                                                    actionBar.setDisplayHomeAsUpEnabled(true)
                                                                                                                                                    actionBar.title = getString(2131821121)
                                                                                                                                                }
                                                                                                                                                // When the intent carries no extras, every field
                                                                                                                                                // below stays null. phoneNumber!! a few lines down
                                                                                                                                                // then throws, so callers must always supply a
                                                                                                                                                // "number" extra.
                                                                                                                                                intent.extras?.apply {
                                                                                                                                                    digits = getString("digit")
                                                                                                                                                    contactName = getString("name")
                                                                                                                                                    phoneNumber = getString("number")
                                                                                                                                                    flagName = getString("flag")
                                                                                                                                                    callRate = getString("call_rate")
                                                                                                                                                    smsRate = getString("sms_rate")
                                                                                                                                                    getInt("id")
                                                                                                                                                }
                                                                                                                                                nameTV.text = contactName
                                                                                                                                                // An empty number leaves both number views as
                                                                                                                                                // inflated. The name, flag and rates are still
                                                                                                                                                // filled in.
                                                                                                                                                if (phoneNumber!!.isNotEmpty()) {
                                                                                                                                                    // Numbers are shown with at most 24 characters
                                                                                                                                                    if (phoneNumber!!.length >= 24) {
                                                                                                                                                        phoneNumber = phoneNumber!!.substring(DEFAULT_VALUE, 24)
                                                                                                                                                    }
                                                                                                                                                    // The online and offline rows show the same
                                                                                                                                                    // formatted number.
                                                                                                                                                    numberTV.text = numbersManager.formatNumber(phoneNumber)
                                                                                                                                                    offlineNumberTV.text = numbersManager.formatNumber(phoneNumber)
                                                                                                                                                }
                                                                                                                                                // The flag drawable is looked up by name at runtime.
                                                                                                                                                // getIdentifier returns 0 when no drawable has that
                                                                                                                                                // name, including a null flagName. A drawable that
                                                                                                                                                // is only referenced this way is not kept alive by
                                                                                                                                                // any compile-time reference.
                                                                                                                                                val identifier = resources.getIdentifier(flagName, "drawable", packageName)
                                                                                                                                                flag.setImageResource(identifier)
                                                                                                                                                // Only an rate value of exactly "/sms" marks SMS as
                                                                                                                                                // unavailable. The pattern is anchored, so "/sms2"
                                                                                                                                                // or " /sms" are shown as text. smsRate must be
                                                                                                                                                // non-null here, because the matcher does not accept
                                                                                                                                                // null.
                                                                                                                                                if (!smsPattern.matcher(smsRate).matches()) {
                                                                                                                                                    smsRateTV.text = smsRate
                                                                                                                                                } else {
                                                                                                                                                    smsImg.setColorFilter(ContextColors.getColor(this, 2131034238))
                                                                                                                                                    smsRateTV.text = "-"
                                                                                                                                                    // smsRate is overwritten as well as the label, so
                                                                                                                                                    // later code in this activity reads "-" rather than
                                                                                                                                                    // "/sms".
                                                                                                                                                    smsRate = "-"
                                                                                                                                                }
                                                                                                                                                callRateTV.text = callRate
                                                                                                                                                offlineCallRateTV.text = callRate
                                                                                                                                                // The lookup runs on the worker dispatcher, off the
                                                                                                                                                // main thread. Its results reach the screen only
                                                                                                                                                // through the view model's live data handled below.
                                                                                                                                                if (phoneNumber != null) {
                                                                                                                                                    val model = viewModel
                                                                                                                                                    // The number is captured here, after the
                                                                                                                                                    // 24-character cut, so the lookup uses the shortened
                                                                                                                                                    // value.
                                                                                                                                                    val number = phoneNumber!!
                                                                                                                                                    CoroutineScope(Dispatchers.IO).launch { SpeedDialLookup(model, number).run() }
                                                                                                                                                }
                                                                                                                                                // Handler index 0 is used for offlineLiveData and
                                                                                                                                                // index 1 for speedDialsLiveData. Swapping them
                                                                                                                                                // would send each result to the other handler. The
                                                                                                                                                // activity is passed as the first argument for both.
                                                                                                                                                viewModel.offlineLiveData.observe(this, SpeedDialContactsHandler(this, 0)::invoke)
                                                                                                                                                viewModel.speedDialsLiveData.observe(this, SpeedDialContactsHandler(this, 1)::invoke)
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
        // Reached only when one of the lookups above returned null. getResourceName turns the ID
        // stored in i into its resource entry name for the message.
        throw NullPointerException("Missing required view with ID: ".plus(inflate.resources.getResourceName(i)))
    }

    /**
     * The item's title is replaced with a string resource each time the menu is created,
     * overriding the title set in the menu XML.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(2131558402, menu)
        val speedDial = menu.findItem(2131231413)
        speedDial.title = getString(2131820760)
        return true
    }

    /**
     * Always returns true, so every item counts as handled here, including IDs matched by neither
     * branch.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> finish()
            // Passes the values read from the extras as they stand. Any extra that was missing
            // arrives here as null, and phoneNumber may already be cut to 24 characters.
            2131231413 -> speedDialsManager.editSpeedDial(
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
     * The view model is created lazily on first access. In onCreate that happens after
     * initActivity, so the wrapped factory and the base activity are ready by then.
     */
    val viewModel by viewModels<SpeedDialViewModel>()

    /**
     * The analytics event and the log line are written before the coroutine starts, so they are
     * recorded even if the launched work fails.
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
     * Guards only the lazy creation of activityComponentManager. Reads after creation never take
     * it.
     */
    val lock = Any()

    /**
     * Volatile is required by the double-checked locking in componentManager(). Without it, a
     * thread could see a reference to a ComponentManager whose construction it cannot yet see as
     * finished.
     */
    @Volatile
    var activityComponentManager: ActivityComponentManager? = null

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    /**
     * Creates the ComponentManager at most once per activity. The unlocked null check avoids
     * taking the lock after the first call. The check inside the lock stops two racing threads
     * from each building their own instance.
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

    /**
     * The listener is registered in init because it has to exist before onCreate runs. It fires
     * from inside super.onCreate, which is called in initActivity, so it runs before presenter is
     * assigned.
     */
    init {
        addOnContextAvailableListener(ActivityCallback(this, 29))
    }

    companion object {
        /**
         * Used as the start index when cutting the phone number, so the cut keeps the leading
         * characters.
         */
        const val DEFAULT_VALUE = 0
    }
}
