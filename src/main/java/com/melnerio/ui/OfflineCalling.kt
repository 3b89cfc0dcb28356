/*
 * An activity that lets the user switch offline calling on and off, see the access number of their
 * residential country and manage their pinless numbers. Once the activity has a context, its init
 * block fills the manager fields from the app component. onCreate then binds the views, wires the
 * click handlers and starts two LiveData observers. The country observer stores
 * residentialCountry, and the switch and add-number handlers refuse to act while it is null. The
 * numbers observer fills the list, and onResume asks for the numbers again. onStart and onStop
 * raise and lower the shared MainActivity.startedCount.
 */
package com.melnerio.ui

import app.analytics.GtmUtils
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.ui.calls.NumbersAdapter
import com.google.android.material.appbar.MaterialToolbar
import com.melnerio.R
import com.melnerio.managers.ManageCountries
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.model.OfflineCallingCountry
import com.melnerio.ui.viewmodels.OfflineCallingViewModel
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.viewmodel.tasks.loadPinlessContacts
import databinding.OfflineCallingBinding
import di.AppComponent
import di.AppInjector
import prefs.PreferencesUtil
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class OfflineCalling : AppCompatActivity() {

    /**
     * Assigned in onCreate, and every view field below points into it, so reading any of them
     * before onCreate throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: OfflineCallingBinding

    private lateinit var countryNameTV: TextView
    private lateinit var accessNumberTitle: TextView
    private lateinit var accessNumber: TextView
    private lateinit var accessNumberError: TextView
    private lateinit var countryFlagImg: ImageView
    private lateinit var countryContainerRl: RelativeLayout
    private lateinit var addNewNumberRl: RelativeLayout
    lateinit var numbersList: RecyclerView
    lateinit var numberEmptyList: TextView
    private lateinit var ocCountryDescriptionTV: TextView
    lateinit var statusSwitch: SwitchCompat
    lateinit var statusTextTV: TextView

    @Inject
    lateinit var gtmUtils: GtmUtils

    /**
     * Replaced with a fresh copy on each non-empty emission, and the adapter built at the same
     * moment holds that copy.
     */
    var offlineNumbers = ArrayList<Any>()

    val speedDialViewModel = viewModels<SpeedDialViewModel>()

    @Inject
    lateinit var countriesManager: ManageCountries

    @Inject
    lateinit var offlineCallsManager: ManageOfflineCalls

    @Inject
    lateinit var numbersManager: ManageNumbers

    /**
     * Stays null until the country observer or showCountry delivers a country, so both gated
     * actions show the not-eligible toast until then.
     */
    var residentialCountry: OfflineCallingCountry? = null

    val offlineCallingViewModel: OfflineCallingViewModel by viewModels()

    init {
        // No Hilt code generation here: the fields come from the app component.
        addOnContextAvailableListener {
            // The context-available listener runs inside super.onCreate, before the rest of
            // onCreate, so these fields are set by the time the click handlers and the country
            // observer use them.
            val component = AppInjector.get(this) as AppComponent
            gtmUtils = component.gtmUtils()
            countriesManager = component.manageCountries()
            offlineCallsManager = component.offlineCallsManager()
            // This one is built directly and does not come from the component.
            numbersManager = ManageNumbers()
        }
    }

    /**
     * Wraps the default factory through the component, so the viewModels() delegate below gets its
     * OfflineCallingViewModel from the component's factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (AppInjector.get(this) as AppComponent).viewModelFactory(super.defaultViewModelProviderFactory)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bindind = OfflineCallingBinding.inflate(layoutInflater)
        binding = bindind
        val view = binding.root
        setContentView(view)

        countryNameTV = binding.ocCountryName
        accessNumberTitle = binding.ocCountryAnTitle
        accessNumber = binding.ocCountryAn
        accessNumberError = binding.ocCountryAnError
        countryFlagImg = binding.ocCountryFlag
        countryContainerRl = binding.ocCountrySelector
        addNewNumberRl = binding.ocNumberAddNewContainer
        numbersList = binding.ocNumbersList
        numberEmptyList = binding.ocNumberEmptyList
        ocCountryDescriptionTV = binding.ocCountryDescription
        statusSwitch = binding.ocStatusSwitch
        statusTextTV = binding.ocStatusState

        // The switch has already flipped its checked state when this click listener runs.
        statusSwitch.setOnClickListener {
            if (residentialCountry == null) {
                Toast.makeText(
                    this@OfflineCalling,
                    getString(R.string.not_eligible_offline_calling),
                    Toast.LENGTH_LONG
                )
                    .show()

                // Undoes the flip that the click just made, so the switch stays off while no
                // country is known.
                statusSwitch.isChecked = false
                return@setOnClickListener
            }

            // The switch's new state decides the action: checked enables offline calling,
            // unchecked disables it.
            val status = statusSwitch.isChecked

            if (status) {
                offlineCallsManager.enableOfflineCalling()
            } else {
                offlineCallsManager.disableOfflineCalling()
            }

            statusTextTV.text = getString(
                if (status) {
                    R.string.enabled
                } else {
                    R.string.disabled
                }
            )
        }

        // Always opens the country list with the OFFLINE extra set to true, whether or not a
        // country is known yet.
        countryContainerRl.setOnClickListener {
            val countryIntent = Intent(this@OfflineCalling, OfflineCallingCountries::class.java)
            countryIntent.putExtra(OfflineCallingCountries.OFFLINE, true)
            startActivity(countryIntent)
        }

        // Gated the same way as the switch, but nothing here needs resetting after the toast.
        addNewNumberRl.setOnClickListener {
            if (residentialCountry == null) {
                Toast.makeText(
                    this@OfflineCalling,
                    getString(R.string.not_eligible_offline_calling),
                    Toast.LENGTH_LONG
                )
                    .show()
                return@setOnClickListener
            }

            val addNumberIntent = Intent(this@OfflineCalling, AddNewPinless::class.java)
            startActivity(addNumberIntent)
        }

        val toolbar = findViewById<MaterialToolbar>(R.id.rate_toolbar)
        val toolbarTitleTV = findViewById<TextView>(R.id.toolbar_title_bar)
        setSupportActionBar(toolbar)
        toolbarTitleTV.text = getString(R.string.offline)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Fills the placeholder in the description format string with the localized word for
        // country.
        ocCountryDescriptionTV.text = String.format(
            getString(R.string.offline_calling_country_description),
            getString(R.string.country)
        )

        // The first switch state comes from ManageOfflineCalls' static check with this context,
        // not from the injected manager.
        val enabled = ManageOfflineCalls.isOfflineCallingEnabled(this)
        statusSwitch.isChecked = enabled
        statusTextTV.text =
            getString(
                if (enabled) R.string.enabled else R.string.disabled
            )

        val offlineCalls = offlineCallsManager
        // Opening this screen records the offline calling notification as shown, and apply()
        // writes it in the background.
        val preferencesEditor =
            getSharedPreferences("offline_calling", MODE_PRIVATE).edit()
        preferencesEditor.putBoolean("notification_displayed", true).apply()
        offlineCalls.logger.log(
            this,
            ManageOfflineCalls::class.java,
            "Change stats of offline calling notification: true"
        )

        // Saves 0 through PreferencesUtil under "more_menu" and "total_notifications" on an IO
        // thread, without waiting for the result.
        CoroutineScope(Dispatchers.IO).launch {
            PreferencesUtil.saveValue(this@OfflineCalling, "more_menu", 0, "total_notifications")
        }

        CoroutineScope(Dispatchers.Main).launch {
            // Only fetching the LiveData runs on IO. observe must be called on the main thread,
            // which is why this coroutine is launched on Main. The observer is tied to the
            // activity's lifecycle.
            val residentialObserved = withContext(Dispatchers.IO) {
                // observe residential country
                countriesManager.getCheapestResidentialCountryObserved()
            }

            residentialObserved.observe(
                this@OfflineCalling
            ) { residentialCountry: OfflineCallingCountry? ->
                if (residentialCountry == null) {
                    Log.d("OfflineCalling", "onCreate: Residential country observed is null")
                    return@observe
                }

                Log.d(
                    "OfflineCalling",
                    "onCreate: Observed country in OfflineCalling is $residentialCountry"
                )

                // Storing the country here is what lets the switch and add-number handlers act.
                this@OfflineCalling.residentialCountry = residentialCountry

                // show country flag and name
                val flagUri =
                    "x_" + residentialCountry.countryCode?.lowercase(Locale.getDefault())
                // getIdentifier returns 0 when no drawable has that name.
                val drawableResourceId = resources.getIdentifier(
                    flagUri, "drawable", packageName
                )

                countryFlagImg.setImageResource(drawableResourceId)

                countryNameTV.text = residentialCountry.countryName

                // With an access number, the formatted number and its title are shown and the
                // error is hidden. Without one, the title is hidden and the error is shown, but
                // the accessNumber text keeps whatever it held before.
                residentialCountry.accessNumber?.let {
                    // format access number and display
                    val formattedAccessNumber =
                        numbersManager.formatAccessNumber(
                            it
                        )
                    accessNumber.text = formattedAccessNumber
                    accessNumberTitle.visibility = View.VISIBLE
                    accessNumberError.visibility = View.GONE
                } ?: run {
                    // set that there is no access number
                    accessNumberTitle.visibility = View.GONE
                    accessNumberError.visibility = View.VISIBLE
                }
            }

        }

        // offline calling numbers list
        offlineCallingViewModel.offlineNumbers.observe(
            this@OfflineCalling
        ) { numbers ->
            if (!numbers.isNullOrEmpty()) {
                // Copies the list and, below, builds a new adapter on every non-empty emission,
                // rather than updating the existing adapter.
                offlineNumbers = ArrayList<Any>(numbers)

                numberEmptyList.visibility = View.GONE
                numbersList.visibility = View.VISIBLE

                numbersList.adapter = NumbersAdapter(
                    this@OfflineCalling,
                    offlineNumbers,
                    offlineCallingViewModel
                )
            } else {
                // Both a null list and an empty list show the empty-list message.
                numberEmptyList.visibility = View.VISIBLE
                numbersList.visibility = View.GONE
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up arrow is handled, and it just closes the activity.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // Returns true for every item, so no item ever reaches the superclass handler.
        return true
    }

    override fun onStart() {
        super.onStart()
        // Paired with the decrement in onStop, so the count rises by one for each started
        // instance.
        ++MainActivity.startedCount
    }

    override fun onResume() {
        super.onResume()
        // The value getOfflineCountry returns is not used here. The call only runs on an IO
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                offlineCallsManager.getOfflineCountry()
            }
        }

        // A screen view is logged on every resume, including the first one after onCreate.
        gtmUtils.logScreenView(this, "offline_calling", false)
        // The pinless numbers, read again after AddNewPinless may have added one.
        CoroutineScope(Dispatchers.IO).launch { loadPinlessContacts(this@OfflineCalling, offlineCallingViewModel) }
    }

    override fun onStop() {
        super.onStop()
        // This lowers the counter that onStart raises.
        --MainActivity.startedCount
    }

    companion object {
        const val NO_FLAGS = 0

        /** Shows the residential country: flag, name and access number (or that it has none). */
        @JvmStatic
        fun showCountry(calling: OfflineCalling, country: OfflineCallingCountry?) {
            // A null country leaves the screen and residentialCountry exactly as they were.
            if (country == null) return
            calling.residentialCountry = country
            val flagId = calling.resources.getIdentifier(
                "x_" + country.countryCode?.lowercase(Locale.getDefault()), "drawable", calling.packageName
            )
            calling.countryFlagImg.setImageResource(flagId)
            calling.countryNameTV.text = country.countryName
            val access = country.accessNumber
            // Same rule as the observer in onCreate: the title and the error swap visibility, and
            // the previous number text stays when none is given.
            if (access != null) {
                calling.accessNumber.text = calling.numbersManager.formatAccessNumber(access)
                calling.accessNumberTitle.visibility = View.VISIBLE
                calling.accessNumberError.visibility = View.GONE
            } else {
                calling.accessNumberTitle.visibility = View.GONE
                calling.accessNumberError.visibility = View.VISIBLE
            }
        }
    }
}
