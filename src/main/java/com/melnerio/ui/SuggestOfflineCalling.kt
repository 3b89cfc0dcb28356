/*
 * Shows a screen that suggests offline calling for a phone number passed in the launching intent,
 * and closes at once when the "suggest_offline" preference is false or no usable number arrives.
 * onCreate binds the layout views and gives each control a SuggestOfflineClickHandler. It then
 * observes the view model's contact and starts loadContact on an IO coroutine; the handlers and
 * observer read the activity back through the getter aliases. The component manager is built
 * lazily under a lock and supplies the view model factory. onStart and onStop keep
 * MainActivity.startedCount balanced.
 */
package com.melnerio.ui

import app.analytics.GtmUtils
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import com.melnerio.R
import com.melnerio.databinding.SuggestOfflineCallingBinding
import com.melnerio.managers.ManageContacts
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.ui.viewmodels.SuggestOfflineCallingViewModel
import dagger.hilt.android.internal.managers.ActivityComponentManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import observers.ContactObserverCallback
import dagger.hilt.internal.GeneratedComponentManager
import app.sip.ActivityInjectionCallback
import app.sip.SuggestOfflineClickHandler

class SuggestOfflineCalling : AppCompatActivity(), GeneratedComponentManager<Any> {


    /**
     * Volatile so that a manager written under componentLock by one thread is seen by threads
     * reading it outside the lock in getComponentManager.
     */
    @Volatile
    private var componentManager: ActivityComponentManager? = null

    private val componentLock = Any()

    @JvmField
    var componentInjected = false


    var binding: SuggestOfflineCallingBinding? = null

    init {
        addOnContextAvailableListener(
            ActivityInjectionCallback(this, 2)
        )
    }

    /**
     * Resolved lazily on the first .value read, which goes through defaultViewModelProviderFactory
     * below; onCreate only reads it after super.onCreate has run.
     */
    private val viewModelLazy = viewModels<SuggestOfflineCallingViewModel>()

    /**
     * Assigned only in onCreate after the preference check. When the screen closes early they stay
     * unset, and any read, including through the getters below, throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nameText : TextView
    lateinit var numberText : TextView
    lateinit var doNotAskTV : TextView
    lateinit var yesBtn : Button
    lateinit var noBtn : Button
    lateinit var iconView : ImageView
    var phoneNumber : String? = null

    @Inject lateinit var gtmUtils: GtmUtils
    @Inject lateinit var manageContacts: ManageContacts
    @Inject lateinit var numbersManager: ManageNumbers
    @Inject lateinit var manageOfflineCalls: ManageOfflineCalls
    @Inject lateinit var settingsStore: AppLogger

    // The names the click and contact handlers use.
    val writeLog: AppLogger get() = settingsStore
    val offlineCallsManager: ManageOfflineCalls get() = manageOfflineCalls
    val contactsManager: ManageContacts get() = manageContacts
    val avatarImg: ImageView get() = iconView
    val nameTV: TextView get() = nameText
    val numberTV: TextView get() = numberText


    /**
     * Double-checked locking: the outer test skips the lock once the manager exists, and the inner
     * test stops two racing threads from each creating one, so a single instance is stored.
     */
    fun getComponentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    // Runs the base onCreate.
    fun onCreateInternal(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onCreate(bundle: Bundle?) {
        onCreateInternal(bundle)

        // Defaults to true, so the suggestion shows until false is stored under "suggest_offline";
        // finishing before inflating means no views or handlers are set up.
        val appPrefs = getSharedPreferences("offline_calling", Context.MODE_PRIVATE)
        val suggestOC = appPrefs.getBoolean("suggest_offline", true)

        if(!suggestOC){
            finish()
            return
        }

        this.binding = SuggestOfflineCallingBinding.inflate(this.layoutInflater)

        this.setContentView(binding!!.root)

        nameText = binding!!.suggestOcName
        numberText = binding!!.suggestOcNumber
        doNotAskTV = binding!!.suggestOcDoNotAsk
        yesBtn = binding!!.suggestOcYes
        noBtn = binding!!.suggestOcNo
        iconView = binding!!.suggestOcIcon

        // Each control gets its own handler instance, told apart only by the second argument (0, 1
        // or 2).
        yesBtn.setOnClickListener(SuggestOfflineClickHandler(this, 0))
        noBtn.setOnClickListener(SuggestOfflineClickHandler(this, 1))
        doNotAskTV.setOnClickListener(SuggestOfflineClickHandler(this, 2))

        (supportActionBar)?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.offline_calling)
        }

        if(intent.extras != null){
            phoneNumber = intent.extras!!.getString("number")
        }
        // Null and empty numbers both fall through to the crash report below. The number is
        // formatted two ways: the formatNumber result goes to the contact observer, while
        // phoneNumber is replaced by the formatForDisplay result, which loadContact then receives.
        if(phoneNumber != null && phoneNumber != ""){
            val displayNumber = numbersManager.formatNumber(phoneNumber)
            phoneNumber = numbersManager.formatForDisplay(phoneNumber)

            // The observer is registered before the load starts, so it is already attached when
            // the view model publishes a contact.
            viewModelLazy.value.contact.observe(this, Observer(ContactObserverCallback(this, 8, displayNumber)))

            val viewModel = viewModelLazy.value
            // Copied into locals so the coroutine uses the values fixed here, even if phoneNumber
            // is reassigned later.
            val number = phoneNumber
            CoroutineScope(Dispatchers.IO).launch {
                viewModel.loadContact(number, this@SuggestOfflineCalling)
            }

            return
        }
        // No number was passed in: report it and close the screen
        FirebaseCrashlytics.getInstance().recordException(Exception("Unable to get number in suggest OC screen"))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun generatedComponent(): Any {
        return getComponentManager().generatedComponent()
    }

    /**
     * Wraps the activity's default factory with the component's viewModelFactory;
     * generatedComponent() must return an ActivityComponentHolder, or the cast throws
     * ClassCastException.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    /**
     * Returns true for every item, so all menu selections count as handled; only the Up button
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
        // Incremented here and decremented in onStop, so the shared counter goes up and down once
        // per start/stop cycle.
        MainActivity.startedCount += 1
    }

    override fun onResume() {
        super.onResume()
        // Logged on each resume, so every return to the screen records another view.
        gtmUtils.logScreenView(this, "suggest_offline_calling", false)
    }

    override fun onStop() {
        super.onStop()
        MainActivity.startedCount -= 1
    }
}
