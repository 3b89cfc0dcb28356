/*
 * Collects a user's billing details (names, email, address, city, state, zip and country) and
 * sends them on through the view model. onCreate checks that each of the twenty laid-out views
 * exists, builds the binding, and sets a title with no up arrow. It logs one screen view and
 * observes the view model's billing data both directly and through a switchMap. It also adds a
 * global layout listener and text watchers, and observes a Room live query over the country
 * tables. The selected country feeds a chain of two switchMaps whose final values are observed,
 * and the submit button gets its click listener last. No observer or listener is set up until
 * every required view has been found.
 */
package com.melnerio.ui

import android.os.Bundle
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.switchMap
import app.sip.ObserverFunctionWrapper
import androidx.lifecycle.ViewModelProvider
import app.analytics.GtmUtils
import app.clicks.ClickDispatcher
import app.login.InputWatcher
import androidx.lifecycle.ViewModelLazy
import app.sip.BillingObserver
import app.sip.BillingTextWatcher
import app.sip.LayoutListener
import app.utils.AppUtils
import app.viewmodel.tasks.ViewModelTask
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.melnerio.R
import com.melnerio.managers.ManageNumbers
import com.melnerio.tools.CustomTextInputLayout
import com.melnerio.ui.viewmodels.BillingInfoViewModel
import databinding.BillingInfoBinding
import db.QueryCallable
import activities.ActivityCallback
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ActivityComponentManager
import dagger.hilt.internal.GeneratedComponentManager
import androidx.room.RoomSQLiteQuery
import androidx.viewbinding.ViewBindings

class BillingInfoActivity : AppCompatActivity(), GeneratedComponentManager<Any> {
    lateinit var manageNumbers: ManageNumbers
    lateinit var gtmUtils: GtmUtils

    var injected = false

    init {
        addOnContextAvailableListener(ActivityCallback(this, 5))
    }

    val viewModel: BillingInfoViewModel by ViewModelLazy(
        BillingInfoViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )

    lateinit var appUtils: AppUtils
    /**
     * The synchronized lazy creates one ActivityComponentManager per activity instance on first
     * use.
     */
    private val component by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        ActivityComponentManager(this)
    }

    fun componentManager(): ActivityComponentManager {
        return component
    }

    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    /**
     * Every read wraps the base factory in Hilt's activity factory. It requires the generated
     * component to be an ActivityComponentHolder, or the cast throws.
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

    /**
     * Both lists start empty rather than null, so reading them before any data arrives yields no
     * entries.
     */
    var listOfStates: List<*> = emptyList<Any?>()
    var listOfCountries: List<*> = emptyList<Any?>()
    /**
     * Assigned only after every lookup below succeeds, which is why the later binding!! reads
     * cannot fail.
     */
    var binding: BillingInfoBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        initInjection(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_billing_info, null, false)
        // Each required view is looked up in turn; a missing one leaves the loop with its id.
        var missingId = R.id.continue_button
        // The loop body runs once. The first missing view breaks out with its id left in
        // missingId, and the return before the loop's end skips the exception.
        do {
            val submitButton = ViewBindings.findChildViewById<MaterialButton>(view, missingId) ?: break
            missingId = R.id.country_input
            val countryInput = ViewBindings.findChildViewById<AutoCompleteTextView>(view, missingId) ?: break
            missingId = R.id.edit_address
            val addressEdit = ViewBindings.findChildViewById<TextInputEditText>(view, missingId) ?: break
            missingId = R.id.edit_city
            val cityEdit = ViewBindings.findChildViewById<TextInputEditText>(view, missingId) ?: break
            missingId = R.id.edit_email
            val emailEdit = ViewBindings.findChildViewById<TextInputEditText>(view, missingId) ?: break
            missingId = R.id.edit_first_name
            val firstNameEdit = ViewBindings.findChildViewById<TextInputEditText>(view, missingId) ?: break
            missingId = R.id.edit_last_name
            val lastNameEdit = ViewBindings.findChildViewById<TextInputEditText>(view, missingId) ?: break
            missingId = R.id.edit_state
            val stateInput = ViewBindings.findChildViewById<TextInputEditText>(view, missingId) ?: break
            missingId = R.id.edit_zip_code
            val zipCodeEdit = ViewBindings.findChildViewById<TextInputEditText>(view, missingId) ?: break
            missingId = R.id.logo_image
            // The logo and the guideline are required to exist but are not passed to the binding,
            // so their only effect here is that a missing one aborts onCreate.
            ViewBindings.findChildViewById<ImageView>(view, missingId) ?: break
            missingId = R.id.state_dropdown
            val dropdownInput = ViewBindings.findChildViewById<AutoCompleteTextView>(view, missingId) ?: break
            missingId = R.id.ti_edit_address
            val tiEditAddress = ViewBindings.findChildViewById<CustomTextInputLayout>(view, missingId) ?: break
            missingId = R.id.ti_edit_city
            val tiEditCity = ViewBindings.findChildViewById<CustomTextInputLayout>(view, missingId) ?: break
            missingId = R.id.ti_edit_country
            val tiEditCountry = ViewBindings.findChildViewById<CustomTextInputLayout>(view, missingId) ?: break
            missingId = R.id.ti_edit_email
            val tiEditEmail = ViewBindings.findChildViewById<CustomTextInputLayout>(view, missingId) ?: break
            missingId = R.id.ti_edit_first_name
            val tiEditFirstName = ViewBindings.findChildViewById<CustomTextInputLayout>(view, missingId) ?: break
            missingId = R.id.ti_edit_last_name
            val tiEditLastName = ViewBindings.findChildViewById<CustomTextInputLayout>(view, missingId) ?: break
            missingId = R.id.ti_edit_phone
            val tiEditPhone = ViewBindings.findChildViewById<CustomTextInputLayout>(view, missingId) ?: break
            missingId = R.id.ti_edit_state
            val tiEditState = ViewBindings.findChildViewById<CustomTextInputLayout>(view, missingId) ?: break
            missingId = R.id.ti_edit_zip_code
            val tiEditZipCode = ViewBindings.findChildViewById<CustomTextInputLayout>(view, missingId) ?: break
            missingId = R.id.vertical_guideline
            ViewBindings.findChildViewById<Guideline>(view, missingId) ?: break

            // The inflated root must be a ConstraintLayout, or this cast throws
            // ClassCastException.
            val root = view as ConstraintLayout
            // Arguments are positional, so swapping two same-typed edits or layouts would compile
            // yet bind the wrong views.
            binding = BillingInfoBinding(
                root, submitButton, countryInput, addressEdit,
                cityEdit, emailEdit, firstNameEdit, lastNameEdit, stateInput,
                zipCodeEdit, dropdownInput, tiEditAddress, tiEditCity, tiEditCountry,
                tiEditEmail, tiEditFirstName, tiEditLastName, tiEditPhone,
                tiEditState, tiEditZipCode
            )
            setContentView(root)
            supportActionBar?.apply {
                // The up arrow is hidden, and this class does not override onOptionsItemSelected.
                setDisplayHomeAsUpEnabled(false)
                setTitle("Billing Information")
            }
            // Logged once per onCreate, so returning to an existing instance logs no new screen
            // view.
            gtmUtils.logScreenView(this, "BillingInfo_activity", false)

            viewModel.billingData.observe(this, ObserverFunctionWrapper(3, BillingObserver(this, 0)))
            // For each new billingData value, switchMap runs task 1 and stops following the source
            // produced for the previous value, so only the latest result reaches the observer.
            viewModel.billingData.switchMap(ViewModelTask(viewModel, 1))
                .observe(this, ObserverFunctionWrapper(3, BillingObserver(this, 1)))
            val bindingRoot = binding!!.root
            // A global layout listener is called on every layout pass of the tree until something
            // removes it.
            bindingRoot.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(bindingRoot, this, 0))
            // Only six layouts get the shared watcher. Phone has none, and the state and country
            // fields get BillingTextWatcher instead.
            binding!!.tiEditCity.attachTextWatcher()
            binding!!.tiEditFirstName.attachTextWatcher()
            binding!!.tiEditLastName.attachTextWatcher()
            binding!!.tiEditAddress.attachTextWatcher()
            binding!!.tiEditZipCode.attachTextWatcher()
            binding!!.tiEditEmail.attachTextWatcher()
            binding!!.stateInput.addTextChangedListener(BillingTextWatcher(this, 0))
            binding!!.countryInput.addTextChangedListener(BillingTextWatcher(this, 1))
            // Live query over the country tables; it is re-run whenever either table changes.
            val countriesDao = viewModel.repository.countriesDao
            // The query has no bind parameters, so it is acquired with an argument count of 0.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM countries_data", 0)
            // Passing true for inTransaction makes Room run each recomputation of the callable
            // inside a transaction.
            countriesDao.database.invalidationTracker.createLiveData(
                arrayOf("country_states", "countries_data"), true,
                QueryCallable(countriesDao, query, 10)
            ).observe(this, ObserverFunctionWrapper(3, BillingObserver(this, 2)))
            val countryModel = viewModel
            // Each selected country switches to a new source from task 0, and each value of that
            // source switches again through task 2. Only the newest chain's values are observed.
            countryModel.selectedCountry.switchMap(ViewModelTask(countryModel, 0)).switchMap(
                ViewModelTask(countryModel, 2)
            ).observe(this, ObserverFunctionWrapper(3, BillingObserver(this, 3)))
            binding!!.submitButton.setOnClickListener(ClickDispatcher(7, this))
            return
        } while (false)
        // The message carries the full resource name of the first view that was not found.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    companion object {
        /**
         * Requires the layout's editText to be a TextInputEditText. If it is null or of another
         * type, the cast throws before any watcher is added.
         */
        fun CustomTextInputLayout.attachTextWatcher() {
            (editText as TextInputEditText).addTextChangedListener(InputWatcher(3, this))
        }
    }

    /**
     * Only the base teardown runs here. Observers bound to this lifecycle are removed by LiveData
     * itself.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
