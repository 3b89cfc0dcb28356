/*
 * An Android screen for adding, editing or removing the speed dial entry for one digit. onCreate
 * inflates the layout, checks each required view before building the binding, copies the views
 * into fields, wires the click, text and editor listeners, and reads the digit, name and number
 * from the launching intent's extras. A nonempty name, number and digit switch the screen to edit
 * mode and show the delete button. submit checks connectivity and the typed input, shows a
 * spinner, and passes the digit, name, number and a removal flag to SaveSpeedDial on an IO
 * coroutine. onStart and onStop keep MainActivity.startedCount balanced, and onResume logs a
 * screen view.
 */
package com.melnerio.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.analytics.GtmUtils
import app.billing.ConnectivityChecker
import app.lambdas.CallbackLambda
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import app.listeners.CallbackRouter
import app.login.EditorActionListener
import app.login.InputWatcher
import app.sip.ScrollLayoutListener
import app.sip.SpeedDialClickListener
import app.sip.SpeedDialCountryLoader
import app.sip.ZeroArgGetter
import app.viewmodel.tasks.SaveSpeedDial
import activities.ActivityCallback
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.melnerio.R
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageSpeedDials
import com.melnerio.managers.ManageUI
import com.melnerio.tools.CustomTextInputLayout
import com.melnerio.ui.viewmodels.SpeedDialViewModel
import dagger.hilt.android.internal.managers.ActivityComponentManager
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import databinding.ActivitySetSpeedDialBinding
import delegates.LazyViewModel
import dagger.hilt.internal.GeneratedComponentManager
import logging.AppLogger
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

/**
 * Implements GeneratedComponentManager so that generatedComponent and
 * defaultViewModelProviderFactory both go through one lazily created ActivityComponentManager.
 */
class SetSpeedDial : AppCompatActivity(), GeneratedComponentManager<Any> {


    /**
     * Stays null until the first componentManager() call. The volatile read lets the unlocked
     * first check see a value written inside the lock.
     */
    @Volatile
    var componentManager: ActivityComponentManager? = null

    /**
     * The monitor used only by componentManager() in this file.
     */
    val componentLock = Any()
    var injected = false

    var isReady = false

    /**
     * Stays null when the intent has no extras. submit starts a save only when this is non-null.
     */
    var digit: String? = null

    /**
     * Registered in the initializer so the listener is in place before the context becomes
     * available, which ComponentActivity does before onCreate runs.
     */
    init {
        addOnContextAvailableListener(ActivityCallback(this, 27))
    }

    /**
     * An empty string here means the value was not supplied. The edit-mode check in onCreate
     * compares these against "", and submit resets both to "" before reading the fields.
     */
    var speedDialName: String? = ""
    var number: String? = ""
    /**
     * Not assigned in this file. submit treats an empty value as an invalid number, so a save is
     * accepted only once this is non-empty.
     */
    var normalizedNumber: String? = ""
    /** The country of the typed number, set by SpeedDialCountryLoader. */
    var countryName: String? = ""

    // Logging
    lateinit var writeLog: AppLogger

    // DI
    val viewModelDelegate: LazyViewModel<SpeedDialViewModel>

    /**
     * Nothing is created here. The view model comes into being on the first read of
     * viewModelDelegate.value, which in this file happens in onCreate and in submit.
     */
    init {
        val factoryProducer = ZeroArgGetter(this, 27)
        viewModelDelegate = LazyViewModel(
            SpeedDialViewModel::class,
            ZeroArgGetter(this, 28),
            factoryProducer,
            ZeroArgGetter(this, 29)
        )
    }

    // UI binding
    var binding: ActivitySetSpeedDialBinding? = null
    /**
     * These views are assigned from the binding in onCreate. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nameET: AutoCompleteTextView
    lateinit var numberET: AutoCompleteTextView
    lateinit var saveBtn: Button
    lateinit var deleteBtn: Button
    lateinit var nameTIL: CustomTextInputLayout
    lateinit var numberTIL: CustomTextInputLayout
    lateinit var flagImage: ImageView
    lateinit var savePB: ProgressBar
    lateinit var removePB: ProgressBar
    lateinit var saveRL: RelativeLayout
    lateinit var scrollView: NestedScrollView
    lateinit var digitView: TextView
    lateinit var addFromContactsTV: TextView
    lateinit var headerLayout: RelativeLayout
    lateinit var deleteBtnContainer: RelativeLayout

    // Launcher
    lateinit var contactPickerLauncher: ActivityResultLauncher<Intent>

    /**
     * None of these is assigned in this file. Each must be set before it is read: onResume reads
     * gtmUtils, and submit reads connectivity, UIManager and writeLog.
     */
    lateinit var connectivity: ConnectivityChecker
    lateinit var gtmUtils: GtmUtils
    lateinit var speedDialsManager: ManageSpeedDials
    lateinit var numbersManager: ManageNumbers
    lateinit var UIManager: ManageUI

    /** Calls the superclass onCreate. */
    fun onCreateWithState(bundle: Bundle?) {
        // onCreate calls this first, before any inflation, so the superclass is set up before the
        // views are bound.
        super.onCreate(bundle)
    }

    /**
     * Each call goes through componentManager(), so the first call here also creates the manager.
     */
    override fun generatedComponent(): Any {
        return componentManager().generatedComponent()
    }

    /**
     * Double-checked locking: the volatile field and the lock make sure only one ActivityComponentManager
     * is created, even when called from several threads.
     */
    fun componentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    /**
     * This is a getter with no backing field, so it builds a new factory on every read. It wraps
     * the superclass default factory with the component's viewModelFactory. It throws
     * ClassCastException if the generated component is not an ActivityComponentHolder.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    override fun onCreate(savedInstanceState: Bundle?) {
        onCreateWithState(savedInstanceState)

        // Bind every required view; the first missing one is reported by its resource name.
        val view = layoutInflater.inflate(R.layout.activity_set_speed_dial, null, false)
        // Each step sets this before its lookup, so when the block returns null it names the view
        // that failed. For example, if set_sd_flag is absent, the exception reads "Missing
        // required view with ID: " followed by that id's resource name.
        var missingId = R.id.appbar
        val inflatedBinding: ActivitySetSpeedDialBinding? = run bind@{
            // Some views, such as appbar, the labels and the toolbar, are only checked for
            // presence and are not passed to the binding. The toolbar and its title are fetched
            // again later with findViewById.
            if (ViewBindings.findChildViewById<AppBarLayout>(view, R.id.appbar) == null) return@bind null
            missingId = R.id.content_container
            if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.content_container) == null) return@bind null
            missingId = R.id.main_layout
            if (ViewBindings.findChildViewById<RelativeLayout>(view, R.id.main_layout) == null) return@bind null
            missingId = R.id.parent_scroll_view
            val parentScrollView = ViewBindings.findChildViewById<NestedScrollView>(view, R.id.parent_scroll_view)
                ?: return@bind null
            missingId = R.id.set_sd_add_from_contacts
            val addFromContacts = ViewBindings.findChildViewById<TextView>(view, R.id.set_sd_add_from_contacts)
                ?: return@bind null
            missingId = R.id.set_sd_autocomplete_name
            val autocompleteName = ViewBindings.findChildViewById<AutoCompleteTextView>(view, R.id.set_sd_autocomplete_name)
                ?: return@bind null
            missingId = R.id.set_sd_autocomplete_number
            val autocompleteNumber = ViewBindings.findChildViewById<AutoCompleteTextView>(view, R.id.set_sd_autocomplete_number)
                ?: return@bind null
            missingId = R.id.set_sd_btn_delete
            val btnDelete = ViewBindings.findChildViewById<Button>(view, R.id.set_sd_btn_delete)
                ?: return@bind null
            missingId = R.id.set_sd_btn_delete_container
            val btnDeleteContainer = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.set_sd_btn_delete_container)
                ?: return@bind null
            missingId = R.id.set_sd_btn_remove_spinner
            val btnRemoveSpinner = ViewBindings.findChildViewById<ProgressBar>(view, R.id.set_sd_btn_remove_spinner)
                ?: return@bind null
            missingId = R.id.set_sd_btn_save
            val btnSave = ViewBindings.findChildViewById<Button>(view, R.id.set_sd_btn_save)
                ?: return@bind null
            missingId = R.id.set_sd_btn_save_spinner
            val btnSaveSpinner = ViewBindings.findChildViewById<ProgressBar>(view, R.id.set_sd_btn_save_spinner)
                ?: return@bind null
            missingId = R.id.set_sd_digit
            val digitText = ViewBindings.findChildViewById<TextView>(view, R.id.set_sd_digit)
                ?: return@bind null
            missingId = R.id.set_sd_digit_label
            if (ViewBindings.findChildViewById<TextView>(view, R.id.set_sd_digit_label) == null) return@bind null
            missingId = R.id.set_sd_flag
            val flag = ViewBindings.findChildViewById<ImageView>(view, R.id.set_sd_flag)
                ?: return@bind null
            missingId = R.id.set_sd_flag_container
            if (ViewBindings.findChildViewById<RelativeLayout>(view, R.id.set_sd_flag_container) == null) return@bind null
            missingId = R.id.set_sd_header
            val header = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.set_sd_header)
                ?: return@bind null
            missingId = R.id.set_sd_header_icon
            if (ViewBindings.findChildViewById<ImageView>(view, R.id.set_sd_header_icon) == null) return@bind null
            missingId = R.id.set_sd_header_layout
            if (ViewBindings.findChildViewById<RelativeLayout>(view, R.id.set_sd_header_layout) == null) return@bind null
            missingId = R.id.set_sd_input_container
            if (ViewBindings.findChildViewById<RelativeLayout>(view, R.id.set_sd_input_container) == null) return@bind null
            missingId = R.id.set_sd_label
            if (ViewBindings.findChildViewById<TextView>(view, R.id.set_sd_label) == null) return@bind null
            missingId = R.id.set_sd_name_container
            val nameContainer = ViewBindings.findChildViewById<CustomTextInputLayout>(view, R.id.set_sd_name_container)
                ?: return@bind null
            missingId = R.id.set_sd_number_container
            val numberContainer = ViewBindings.findChildViewById<CustomTextInputLayout>(view, R.id.set_sd_number_container)
                ?: return@bind null
            missingId = R.id.set_sd_save_btn_container
            val saveBtnContainer = ViewBindings.findChildViewById<RelativeLayout>(view, R.id.set_sd_save_btn_container)
                ?: return@bind null
            missingId = R.id.toolbar
            if (ViewBindings.findChildViewById<MaterialToolbar>(view, R.id.toolbar) == null) return@bind null
            missingId = R.id.toolbar_title
            if (ViewBindings.findChildViewById<TextView>(view, R.id.toolbar_title) == null) return@bind null
            // The root must be a CoordinatorLayout or the cast throws. The arguments must follow
            // the binding constructor's parameter order.
            ActivitySetSpeedDialBinding(
                view as CoordinatorLayout, parentScrollView, addFromContacts, autocompleteName,
                autocompleteNumber, btnDelete, btnDeleteContainer, btnRemoveSpinner, btnSave,
                btnSaveSpinner, digitText, flag, header, nameContainer,
                numberContainer, saveBtnContainer
            )
        }
        if (inflatedBinding == null) {
            // Nothing in onCreate catches this, so a layout missing any checked view stops the
            // activity from being created.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }

        // UI binding
        binding = inflatedBinding
        // The content view has to be set before the findViewById calls for the toolbar below,
        // because they search this view tree.
        setContentView(view)
        // The views are copied into lateinit fields so that other code can use them without going
        // through binding!!.
        nameET             = binding!!.setSdAutocompleteName
        numberET           = binding!!.setSdAutocompleteNumber
        saveBtn            = binding!!.setSdBtnSave
        deleteBtn          = binding!!.setSdBtnDelete
        nameTIL            = binding!!.setSdNameContainer
        numberTIL          = binding!!.setSdNumberContainer
        flagImage          = binding!!.setSdFlag
        savePB             = binding!!.setSdBtnSaveSpinner
        removePB           = binding!!.setSdBtnRemoveSpinner
        saveRL             = binding!!.setSdSaveBtnContainer
        scrollView         = binding!!.parentScrollView
        digitView          = binding!!.setSdDigit
        addFromContactsTV  = binding!!.setSdAddFromContacts
        headerLayout       = binding!!.setSdHeader
        deleteBtnContainer = binding!!.setSdBtnDeleteContainer

        // One listener class serves all three views, told apart only by the integer it receives.
        saveBtn.setOnClickListener(SpeedDialClickListener(this, 0))
        deleteBtn.setOnClickListener(SpeedDialClickListener(this, 1))
        addFromContactsTV.setOnClickListener(SpeedDialClickListener(this, 2))

        // The watcher is added before numberET.setText further down, so a prefilled number also
        // passes through it.
        numberET.addTextChangedListener(InputWatcher(7, this))
        // The launcher is registered in onCreate because registerForActivityResult must be called
        // before the activity reaches STARTED.
        contactPickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackRouter(7, this))

        val intent = intent
        val bundle = intent.extras
        // Without extras, digit stays null and name and number stay "". Only "number" has a
        // default, so extras that lack "name" make speedDialName null. A null name counts as
        // non-empty in the checks below.
        if (bundle != null) {
            digit = bundle.getString("digit")
            speedDialName = bundle.getString("name")
            number = bundle.getString("number", "")
        }
        // Look up the toolbar and its title view.

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        // findViewById is used here because the binding holds neither the toolbar nor its title.
        val titleTextView = findViewById<TextView>(R.id.toolbar_title)

        setSupportActionBar(toolbar)

        // If the support actionbar is available
        val actionBar = supportActionBar
        // Once the toolbar is the support action bar, the up arrow sends android.R.id.home to
        // onOptionsItemSelected.
        if (actionBar != null) {
            // Enable the back key
            actionBar.setDisplayHomeAsUpEnabled(true)
        }

        // Imposta il titolo della toolbar
        titleTextView.setText(getString(R.string.add_speed_dial))

        // For example, extras of digit "3", name "Ann" and number "555123" give the edit title and
        // a visible delete button. With no extras, name is "", so the add title stays.
        if (speedDialName != "" && number != "" && digit != "") {
            titleTextView.setText(getString(R.string.edit_speed_dial))
            deleteBtnContainer.visibility = View.VISIBLE
        }
        // Focus goes to the first field still to fill: the name field when no name was passed,
        // otherwise the number field.
        if (speedDialName == "") nameET.requestFocus()
        else numberET.requestFocus()

        nameET.setText(speedDialName)

        // number is non-null here because it starts as "" and its getString call has a default. A
        // 30-character number keeps its first 24 characters. submit still rejects anything longer
        // than 18.
        if (number!!.isNotEmpty()) {
            if (number!!.length >= 24) {
                number = number!!.substring(0, 24)
            }
            numberET.setText(number)
            // The country lookup runs on the main dispatcher in a new scope that is not the
            // activity's lifecycle scope.
            val countryLoader = SpeedDialCountryLoader(this, number!!)
            CoroutineScope(Dispatchers.Main).launch {
                countryLoader.load()
            }
            // With a number present the save container is shown at full opacity.
            saveRL.alpha = 1.0f
        }

        // The activity is the lifecycle owner, so updates arrive only while it is at least
        // started, and the observer is removed when it is destroyed.
        viewModelDelegate.value.speedDialsLiveData.observe(this, Observer { CallbackLambda(19, this).invoke(it) })

        val astr = "+ " + getString(R.string.add_from_contacts)
        addFromContactsTV.text = astr

        // A global layout listener is called after every layout pass of the tree for as long as it
        // stays registered.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(ScrollLayoutListener(2, this))

        numberET.setOnEditorActionListener(EditorActionListener(1, this))
    }

    override fun onStart() {
        super.onStart()
        // A shared counter that goes up on every start, including returns from the contact
        // picker, and down on every stop.
        MainActivity.startedCount++
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the return from the contact picker, so the screen
        // view can be logged more than once per visit.
        gtmUtils.logScreenView(this, "set_speed_dial", false)
    }

    override fun onStop() {
        super.onStop()
        // This balances the increment in onStart.
        MainActivity.startedCount--
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item returns true, home or not. For home, the keyboard is hidden using nameET's
        // window token before finishing.
        if (item.getItemId() == android.R.id.home) {
            ManageUI.hideKeyboard(this, nameET.getWindowToken())
            finish()
        }
        return true
    }

    /**
     * When isRemoval is true, field validation is skipped and "" is sent for both name and number.
     * Otherwise the name must be non-empty and the number must be 6 to 18 characters long with
     * normalizedNumber non-empty. For example, a 5-character number such as "12345" shows the
     * invalid-number error. An 11-character number such as "+3912345678" shows the save spinner
     * and proceeds.
     */
    fun submit(isRemoval: Boolean) {
        // When offline, only the dialog and a warning log happen. The fields, errors and spinners
        // are left as they were.
        if (!connectivity.isConnected(this)) {
            UIManager.customDialog(
                this,
                this.getString(R.string.no_internet),
                this.getString(R.string.internet_connection_required),
                null,
                false,
                false,
                false,
                null,
                true
            )
            writeLog.warning(this, SetSpeedDial::class.java, "No Internet connection")
            return
        }
        // The reset makes a removal send "" for the name and number instead of the values shown in
        // the fields.
        number = ""
        speedDialName = ""
        // SpeedDial fields empty checks
        if (!isRemoval) {
            number = numberET.text.toString()
            speedDialName = nameET.text.toString()

            // Each failed check sets its error, focuses its field and returns before any spinner
            // is shown.
            if (speedDialName == "") {
                nameTIL.isErrorEnabled = true
                nameTIL.error = getString(R.string.invalid_name)
                nameET.requestFocus()
                return
            } else if (number!!.length >= 6
                && number!!.length <= 18
                && normalizedNumber != ""
            ) {
                savePB.visibility = View.VISIBLE
            } else {
                numberTIL.isErrorEnabled = true
                numberTIL.error = getString(R.string.invalid_number)
                numberET.requestFocus()
                return
            }
        } else {
            removePB.visibility = View.VISIBLE
        }
        // Errors are cleared only after validation has passed, so a failed submit keeps its
        // message.
        nameTIL.isErrorEnabled = false
        numberTIL.isErrorEnabled = false
        // speedDialName and number are non-null at this point, since they were just set to "" or
        // to field text. In practice only digit can block the save here.
        if (digit != null && speedDialName != null && number != null) {
            // The values are copied into locals, so the coroutine uses the values from this moment
            // even if the fields change afterward.
            val viewModel = viewModelDelegate.value
            val digitValue = digit!!
            val nameValue = speedDialName!!
            val numberValue = number!!
            // SaveSpeedDial runs on the IO dispatcher in a new scope and receives this activity
            // along with the values.
            CoroutineScope(Dispatchers.IO).launch {
                SaveSpeedDial(viewModel, digitValue, nameValue, numberValue, isRemoval, this@SetSpeedDial).run()
            }
        }
    }
}
