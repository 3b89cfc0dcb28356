/*
 * Runs the settings screen for the default country, notification subscription, dial pad sound,
 * offline calling and app version. Its dependencies come from the activity component once a
 * context is available. onCreate binds the views, sends clicks to SettingsViewModel and observes
 * its state to update switches and labels. onResume reseeds those controls from stored
 * preferences, shows or hides sections based on audio permission and phone capability, and logs a
 * screen view. onStart and onStop move a shared counter on MainActivity up and down in pairs.
 */
package com.melnerio.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.viewmodel.tasks.SettingsToggleCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.sip.SettingsViewUpdater
import com.google.android.material.appbar.MaterialToolbar
import com.melnerio.R
import com.melnerio.managers.ManageNotifications
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.ui.viewmodels.SettingsViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.analytics.GtmUtils
import logging.AppLogger
import javax.inject.Inject
import prefs.PreferencesUtil
import app.billing.SessionHelper
import databinding.ActivitySettingsBinding
import androidx.lifecycle.ViewModelProvider
import app.billing.ActivityComponentHolder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager

@AndroidEntryPoint
class Settings : AppCompatActivity(), GeneratedComponentManager<Any> {
    /**
     * Built once, on the first generatedComponent call, and shared by the injection listener and
     * the view model factory.
     */
    private val componentManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ActivityComponentManager(this) }
    /**
     * Set on the first run so the injected fields are assigned only once for this instance.
     */
    private var injected = false

    init {
        // The members come from the activity component once the context is available.
        addOnContextAvailableListener {
            if (!injected) {
                injected = true
                // The cast throws ClassCastException if the generated component is not an
                // ActivityComponentHolder.
                val component = (generatedComponent() as ActivityComponentHolder).component
                useful = component.useful()
                gtmUtils = component.gtmUtils()
                notificationsManager = component.manageNotificationsProvider.get()
                offlineCallsManager = component.offlineCallsManager()
                writeLog = component.writeLog()
            }
        }
    }

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    /**
     * viewModels() below goes through this getter, so the view model can only be created once the
     * component manager can supply a component.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    /**
     * Like the other injected fields, reading it before the context listener has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var useful: SessionHelper

    @Inject
    lateinit var gtmUtils: GtmUtils

    @Inject
    lateinit var notificationsManager: ManageNotifications

    @Inject
    lateinit var offlineCallsManager: ManageOfflineCalls

    @Inject
    lateinit var writeLog: AppLogger

    val viewModel: SettingsViewModel by viewModels()

    private var _binding: ActivitySettingsBinding? = null
    /**
     * Throws NullPointerException if read before onCreate inflates the layout; nothing here sets
     * it back to null.
     */
    private val binding get() = _binding!!

    /**
     * These view fields are assigned only in onCreate, so reading them earlier throws.
     */
    lateinit var countryFlagView: ImageView
    private lateinit var appVersionTV: TextView
    lateinit var defaultCountryNameTV: TextView
    lateinit var defaultCountryCodeTV: TextView
    lateinit var notificationStatusTV: TextView
    private lateinit var offlineCallingExampleTV: TextView
    private lateinit var offlineCallingStatusTV: TextView
    lateinit var dialPadSoundTV: TextView
    lateinit var dialPadSoundSwitch: SwitchCompat
    lateinit var notificationSwitch: SwitchCompat
    private lateinit var offlineCallingContainerRl: RelativeLayout
    private lateinit var defaultCountryContainerRl: RelativeLayout
    private lateinit var offlineCallingSectionRl: RelativeLayout
    private lateinit var notificationsContainer: RelativeLayout
    lateinit var notificationSpinner: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      _binding = ActivitySettingsBinding.inflate(layoutInflater)
      setContentView(binding.root)

      countryFlagView = binding.countryFlag
      notificationSpinner = binding.notificationSpinner
      notificationsContainer = binding.notificationSection
      offlineCallingSectionRl = binding.offlineCallingSection
      defaultCountryContainerRl = binding.defaultCountryContainer
      offlineCallingContainerRl = binding.offlineCallingContainer
      notificationSwitch = binding.notificationSwitch
      appVersionTV = binding.appVersion
      notificationStatusTV = binding.notificationStatus
      defaultCountryNameTV = binding.defaultCountryName
      defaultCountryCodeTV = binding.defaultCountryCode
      offlineCallingExampleTV = binding.offlineCallingExample
      offlineCallingStatusTV = binding.offlineCallingStatusState
      dialPadSoundSwitch = binding.dialPadSoundSwitch
      dialPadSoundTV = binding.dialPadSoundStatus

        defaultCountryContainerRl.setOnClickListener {
            viewModel.chooseDefaultCountry(this@Settings)
        }

        notificationSwitch.setOnClickListener {
            // The spinner stays visible until the new notification state is observed
            notificationSpinner.visibility = View.VISIBLE
            // SwitchCompat flips its checked state before the click listener runs, so isChecked is
            // the state the user is asking for, not the old one.
            viewModel.unsubscribeNotificationToken(this@Settings, notificationSwitch.isChecked)
        }

        // Opens the offline calling screen, where the state is switched.
        offlineCallingContainerRl.setOnClickListener {
            viewModel.toggleOfflineCalling(this@Settings)
        }

        dialPadSoundSwitch.setOnClickListener {
            viewModel.setDialPadSound(this@Settings, dialPadSoundSwitch.isChecked)
        }

        // Observe ViewModel
        viewModel.defaultCountry.observe(this) { value: String ->

            // Update Ui
            defaultCountryNameTV.text = value
        }

        // notificationsEnabled is converted with asLiveData so it is collected only while this
        // activity's lifecycle is active.
        viewModel.notificationsEnabled.asLiveData().observe(this) { isChecked: Boolean ->

            // Update Ui
            notificationSwitch.isChecked = isChecked
            // For example, an emitted true shows the "on" string, checks the switch and hides the
            // spinner started by the click.
            notificationStatusTV.text = if (isChecked) getString(R.string.on) else getString(R.string.off)
            notificationSpinner.visibility = View.GONE
        }

        // A change the server refused: SettingsToggleCoroutine puts the switch back to the state
        // before the click (toggleState) and clears the spinner (loadingLiveData).
        viewModel.notificationsError.asLiveData().observe(this) { requested: Boolean ->
            @Suppress("UNCHECKED_CAST")
            viewModel.viewModelScope.launch(block = SettingsToggleCoroutine(viewModel, requested, null) as suspend CoroutineScope.() -> Unit)
        }
        // The same updater class is built with a different number for each source: 0 and 1 here, 3
        // in onResume.
        viewModel.toggleState.observe(this, Observer(SettingsViewUpdater(this@Settings, 0)))
        viewModel.loadingLiveData.observe(this, Observer(SettingsViewUpdater(this@Settings, 1)))

        viewModel.dialPadSoundLiveData.observe(this) { isChecked: Boolean ->

            // Update Ui
            dialPadSoundSwitch.isChecked = isChecked
            dialPadSoundTV.text = if (isChecked) getString(R.string.on) else getString(R.string.off)
        }

        findViewById<MaterialToolbar>(R.id.headerToolbar).also { toolbarView ->
            setSupportActionBar(toolbarView)
            // The title is looked up by id in the inflated layout rather than through the binding.
            findViewById<android.widget.TextView>(R.id.headerTitle).text = getString(R.string.settings_title)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        val version = getString(R.string.app_version)
        // The version name is appended right after the label text, with no separator added here.
        val appVersion = version + SessionHelper.getAppVersionName(this)
        appVersionTV.text = appVersion
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the toolbar's up arrow is acted on, and it simply closes this screen.
            android.R.id.home         // ← back button in the ActionBar
            -> finish()
        }
        // Returns true for every item, so no menu item reaches the default handling in the
        // superclass.
        return true
    }

    override fun onStart() {
        // Must stay paired with the decrement in onStop, or the shared count drifts.
        super.onStart()
        // This counter goes up on every start and down in onStop.
        MainActivity.startedCount += 1
    }

    override fun onResume() {
        // The observer, the switch seeding and the section visibility are all redone on every
        // resume, so returning to this screen refreshes them.
        super.onResume()

        // A new observer is added on every resume, all bound to this activity's lifecycle.
        // The country fills the name, the dialing code and the flag.
        viewModel.readLocaleSetting(this@Settings).observe(this, Observer(SettingsViewUpdater(this@Settings, 3)))

        // The notifications section is shown only when audio permission is held. Without it the
        // section stays hidden and its switch is not seeded.
        val isAudioOn = useful.hasAudioPermission(this@Settings)
        if (!isAudioOn) {

            notificationsContainer.visibility = View.GONE
        } else {
            // Reads the "notifications_enabled" key from the private "settings" preferences file.
            // A missing key counts as on, and the observed flow may overwrite this value later.
            notificationsContainer.visibility = View.VISIBLE
            // Seed initial UI state from prefs since isAudioOn is true
            if (getSharedPreferences("settings", MODE_PRIVATE).getBoolean("notifications_enabled", true)) {

                notificationStatusTV.text = getString(R.string.on)

                notificationSwitch.isChecked = true
            } else {
                notificationStatusTV.text = getString(R.string.off)

                notificationSwitch.isChecked = false
            }
        }

        // The result is cast to Boolean, so a stored value of another type throws
        // ClassCastException.
        if (PreferencesUtil.getValue(this@Settings, "settings", "dial_pad_sound", 3, true) as Boolean) {

            dialPadSoundTV.text = getString(R.string.on)
            dialPadSoundSwitch.isChecked = true
        } else {
            dialPadSoundTV.text = getString(R.string.off)
            dialPadSoundSwitch.isChecked = false
        }
        // When the phone is not capable, the section's visibility is not touched here and stays as
        // the layout set it.
        if (ManageOfflineCalls.isPhoneCapable(this@Settings)) {
            offlineCallingSectionRl.visibility = View.VISIBLE

            val example = getString(R.string.offlineCallingExample)
            // Fills the emergency operator text into the placeholder of the example format string,
            // using the default locale.
            val offline = String.format(example, getString(R.string.emergency_operator))

            offlineCallingExampleTV.text = offline

            if (ManageOfflineCalls.isOfflineCallingEnabled(this@Settings)) {

                offlineCallingStatusTV.text = getString(R.string.enabled)
            } else {
                offlineCallingStatusTV.text = getString(R.string.disabled)
            }
        }
        // Runs on every resume, so each return to this screen logs another view.
        gtmUtils.logScreenView(this, "settings", false)
    }

    override fun onStop() {
        super.onStop()
        // Balances the increment in onStart.
        MainActivity.startedCount -= 1
    }
}
