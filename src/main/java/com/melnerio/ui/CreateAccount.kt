/*
 * Runs the sign-up screen. onCreate inflates the layout, caches its views in lateinit fields,
 * attaches input listeners and view-model observers, then either prefills the form for a social
 * sign-up or leaves the password inputs visible. Hilt's component manager is created lazily under
 * a lock, and the view-model factory comes from it, so viewModel resolves through
 * generatedComponent the first time it is read. The currency is a fixed default in sandbox mode;
 * otherwise loadDataTask fetches it on an IO coroutine and viewModel.currencies is observed.
 * createAccountRequest turns the form state into a positional list for createAccountTask, and the
 * observers on createAccountResult and errorMessage react to what the view model publishes.
 */
package com.melnerio.ui

import activities.ActivityCallback
import androidx.appcompat.app.AppCompatActivity
import app.billing.ActivityComponentHolder
import app.analytics.GtmUtils
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.ViewModelProvider
import callbacks.FocusListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textview.MaterialTextView
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.model.CurrencyClass
import com.melnerio.ui.viewmodels.CreateAccountViewModel
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.android.internal.managers.ActivityComponentManager
import databinding.CreateAccountBinding
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import androidx.activity.result.contract.ActivityResultContracts
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.ClickListener
import listeners.ObserverCallback
import listeners.TextChangeWatcher
import logging.AppLogger
import androidx.activity.result.ActivityResultLauncher
import app.listeners.CallbackRouter
import tasks.createAccountTask
import tasks.loadDataTask
import app.utils.AppUtils
import app.billing.SessionHelper

/** Screen where the user creates a new account.*/
class CreateAccount : AppCompatActivity(), GeneratedComponentManager<Any> {

    // ── Global Variables ──────────────────────────────────────────────────────
    var binding: CreateAccountBinding? = null

    /**
     * Lazy: the first read uses defaultViewModelProviderFactory and so goes through the component
     * manager. That first read happens in onCreate after super.onCreate.
     */
    val viewModel: CreateAccountViewModel by viewModels()

    /**
     * Null until the sandbox default is set or a currency is chosen. createAccountRequest
     * dereferences it with !!, so sending a request before then throws.
     */
    var currency: CurrencyClass? = null

    /** Set while an account creation request is in progress.*/
    var requestInProgress: Boolean = false

    /** Newsletter Opt-in Detector.*/
    var newsletterOptIn: Boolean = false

    /**
     * Set only in onCreate, and only when both the token and the type extras are present. It
     * decides whether the password UI is hidden, which request fields are filled and which screen
     * name onResume logs.
     */
    var isSocialSignUp: Boolean = false

    var socialLoginPending = false

    /**
     * Read from the intent extras. It is forwarded only when isSocialSignUp is true and is sent as
     * an empty string otherwise.
     */
    var token: String? = null

    var signUpType: String? = null

    /**
     * Read from the "api_preferences" "sandbox" key, which defaults to false. When true, the
     * currency fetch is skipped in favour of a fixed currency.
     */
    var sandboxMode: Boolean = false

    /**
     * Monitor for the double-checked creation in getComponentManager.
     */
    val lock = Any()

    /** Component Manager Variable.*/
    @Volatile
    private var componentManager: ActivityComponentManager? = null

    var hasBeenInitialized: Boolean = false

    /**
     * Registered in onCreate, because activity-result launchers must be registered before the
     * activity reaches STARTED.
     */
    lateinit var permissionLauncher: ActivityResultLauncher<Intent>

    lateinit var appUtils: AppUtils

    /**
     * Read in onResume. A lateinit read before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gtmUtils: GtmUtils

    lateinit var manageUI: ManageUI

    lateinit var useful: SessionHelper

    /**
     * Read in returnToStartUp, so it must be assigned before back navigation happens.
     */
    lateinit var writeLog: AppLogger

    init {
        // Context-available listeners fire inside ComponentActivity.onCreate, so this callback
        // runs when initSessionFromApp calls super.onCreate, before the layout is inflated.
        addOnContextAvailableListener(ActivityCallback(this, 8))
    }

    override fun generatedComponent(): Any {
        return getComponentManager().generatedComponent()
    }

    /**
     * Wraps the default factory from super in Hilt's activity factory. The cast throws
     * ClassCastException if the generated component is not an ActivityComponentHolder.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (generatedComponent() as ActivityComponentHolder).component
            .viewModelFactory(DefaultViewModelFactories.getActivityFactory(this, super.defaultViewModelProviderFactory))

    fun getComponentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(lock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }

        // The only write to the field is just above and nothing clears it, so it is non-null here.
        return componentManager!!
    }


    /**
     * Calls AppCompatActivity.onCreate. onCreate routes through this method so that the framework
     * setup and context-available listeners run before any view work.
     */
    fun initSessionFromApp(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /** CreateAccount Activity first launched.*/
    @Suppress("DEPRECATION")
    public override fun onCreate(savedInstanceState: Bundle?) {

        initSessionFromApp(savedInstanceState)

        // The binding must be set as the content view before the view fields below are taken from
        // it.
        binding = CreateAccountBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // BINDING PARAMETER VARIABLES
        createAccountBtn = binding!!.caButton

        newsletterCheckBox = binding!!.caNewsletter

        emailTV = binding!!.caEmail

        passTV = binding!!.caPassword

        lastNameTV = binding!!.caLastName

        firstNameTV = binding!!.caFirstName

        emailLayout = binding!!.caEmailLayout

        currencyTV = binding!!.caCurrencyCode

        referralTV = binding!!.caReferralCode

        binding!!.caCurrencyLayout

        passLayout = binding!!.caPasswordLayout

        lastNameLayout = binding!!.caLastNameLayout

        firstNameLayout = binding!!.caFirstNameLayout

        binding!!.caReferralCodeLayout

        privacyCB = binding!!.caPrivacy

        referralDescription = binding!!.caReferralCodeDescription

        // The password layouts.

        firstConditionView = binding!!.checkLineOne
        secondConditionView = binding!!.checkLineTwo
        thirdConditionView = binding!!.checkLineThree
        fourthConditionView = binding!!.checkLineFour

        firstConditionTV = binding!!.passFirstConditionLabel
        secondConditionTV = binding!!.passSecondConditionLabel
        thirdConditionTV = binding!!.passThirdConditionLabel
        fourthConditionTV = binding!!.passForthConditionLabel

        passwordStrengthView = binding!!.caPasswordStrength

        // These alias the same views as the condition views, so a visibility change through one
        // name also affects the other.
        firstStrengthLine = binding!!.checkLineOne
        secondStrengthLine = binding!!.checkLineTwo
        thirdStrengthLine = binding!!.checkLineThree
        fourthStrengthLine = binding!!.checkLineFour

        // The progress spinner is shown while the account creation request is ongoing.
        spinner = binding!!.caSpinner

        // Each listener gets this activity plus a distinct index. Listeners are attached before
        // the social-sign-up prefill below, so that prefill's setText calls reach the text
        // watchers.
        currencyTV.setOnClickListener(ClickListener(this, 0))

        createAccountBtn.setOnClickListener(ClickListener(this, 1))

        firstNameTV.addTextChangedListener(TextChangeWatcher(this, 0))

        lastNameTV.addTextChangedListener(TextChangeWatcher(this, 1))

        emailTV.addTextChangedListener(TextChangeWatcher(this, 2))

        passTV.addTextChangedListener(TextChangeWatcher(this, 3))

        referralTV.onFocusChangeListener =
            FocusListener(1, this)

        // Observers are tied to this activity's lifecycle and stop receiving updates once it is
        // destroyed.
        viewModel.firstNameValidation.observe(
            this,
            ObserverCallback(this, 0)
        )

        viewModel.lastNameValidation.observe(
            this,
            ObserverCallback(this, 1)
        )

        viewModel.emailValidation.observe(
            this,
            ObserverCallback(this, 2)
        )

        viewModel.passwordValidation.observe(
            this,
            ObserverCallback(this, 3)
        )

        viewModel.createAccountResult.observe(
            this,
            ObserverCallback(this, 4)
        )

        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), CallbackRouter(3, this))

        // The up arrow is handled in onOptionsItemSelected, which returns to StartUp.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.create_account)
        }

        // Builds an anchor tag from the domain resource and a label. String.format fills the
        // anchors into create_account_then_accept in order, terms first and privacy second. If the
        // format string has more placeholders than arguments, it throws
        // MissingFormatArgumentException.
        val termsAndConditions =
            "<a href=http://${getString(R.string.company_domain)}/terms?_language=1>${getString(
                R.string.terms_of_service
            )}</a>"

        val privacyPolicy =
            "<a href=http://${getString(R.string.company_domain)}/privacy?_language=1>${getString(
                R.string.privacy_policy
            )}</a>"

        val originalTerms = resources.getString(R.string.create_account_then_accept)

        val formattedTerms = String.format(originalTerms, termsAndConditions, privacyPolicy)

        // fromHtml turns the anchors into link spans, and LinkMovementMethod makes them tappable
        // inside the checkbox text.
        privacyCB.text = SessionHelper.fromHtml(formattedTerms)

        privacyCB.movementMethod = LinkMovementMethod.getInstance()

        // Resets the font that a password input type can switch to monospace.
        passTV.typeface = Typeface.DEFAULT

        val sharedPreferencePathName = "api_preferences"
        val sharedPreferences = getSharedPreferences(sharedPreferencePathName, Context.MODE_PRIVATE)

        sandboxMode = sharedPreferences.getBoolean("sandbox", false)

        // Get extras from intent
        val extras: Bundle? = intent.extras
        if (extras != null) {
            firstName = extras.getString("firstName")
            lastName = extras.getString("lastName")
            // email is non-null, so a missing extra becomes an empty string, while firstName and
            // lastName may stay null.
            email = extras.getString("email") ?: ""
            token = extras.getString("token")
            signUpType = extras.getString("type")
            extras.getString("fromScreen")

            // Both values are needed for a social sign-up. For example, a token with no type
            // leaves the password fields visible, and createAccountRequest sends an empty token.
            if (token != null && signUpType != null) {
                isSocialSignUp = true
                // Hide Password
                passLayout.visibility = View.GONE
                passTV.visibility = View.GONE

                // Hide password rules
                firstConditionView.visibility = View.GONE
                secondConditionView.visibility = View.GONE
                thirdConditionView.visibility = View.GONE
                fourthConditionView.visibility = View.GONE
                firstConditionTV.visibility = View.GONE
                secondConditionTV.visibility = View.GONE
                thirdConditionTV.visibility = View.GONE
                fourthConditionTV.visibility = View.GONE

                createAccountBtn.alpha = 1f
                // The null-to-empty fallback avoids setText(null). These calls trigger the text
                // watchers added earlier, so the prefilled values are handled like typed input.
                firstNameTV.setText(firstName ?: "")
                lastNameTV.setText(lastName ?: "")
                emailTV.setText(email)
            }

        }

        // Sandbox mode uses a fixed currency with id 1 and code USD, which is later sent as "1".
        if (sandboxMode) {
            // Default currency.
            val currency = CurrencyClass(
                1, "United States Dollar", "USD", true
            )
            currencyTV.setText(currency.code)
            this.currency = currency
        } else {
            val model = viewModel
            // Runs the load off the main thread. Registering the currencies observer right after
            // the launch works because LiveData delivers its latest value to a new observer.
            CoroutineScope(Dispatchers.IO).launch {
                loadDataTask(this@CreateAccount, model)
            }
            viewModel.currencies.observe(
                this,
                ObserverCallback(this, 5)
            )
        }

        // Observed in both sandbox and normal mode.
        viewModel.errorMessage.observe(
            this,
            ObserverCallback(this, 6)
        )
    }

    // Store user's first name.
    var firstName: String? = ""

    // Store user's last name.
    var lastName: String? = ""

    // Store user's e-mail address.
    var email: String = ""

    // Store user's password.
    var password: String = ""

    // Account creation button
    lateinit var createAccountBtn: MaterialButton

    // Sign up for newsletter checkbox.
    lateinit var newsletterCheckBox: CheckBox

    // User's e-mail address input.
    lateinit var emailTV: TextInputEditText

    // User's password input.
    lateinit var passTV: TextInputEditText

    // User's last name input.
    lateinit var lastNameTV: TextInputEditText

    // User's first name input.
    lateinit var firstNameTV: TextInputEditText

    // Email error message.
    lateinit var emailLayout: TextInputLayout

    // User's currency input.
    lateinit var currencyTV: TextInputEditText

    // User's referral code input.
    lateinit var referralTV: TextInputEditText

    // Password error message.
    lateinit var passLayout: TextInputLayout

    // Last name error message.
    lateinit var lastNameLayout: TextInputLayout

    // First name error message.
    lateinit var firstNameLayout: TextInputLayout

    // User's agreement to conditions checkbox.
    lateinit var privacyCB: CheckBox

    // Referral code description.
    lateinit var referralDescription: TextView

    // User input passwords conditions views and labels.

    lateinit var firstConditionView: View
    lateinit var secondConditionView: View
    lateinit var thirdConditionView: View
    lateinit var fourthConditionView: View

    lateinit var firstConditionTV: MaterialTextView
    lateinit var secondConditionTV: MaterialTextView
    lateinit var thirdConditionTV: MaterialTextView
    lateinit var fourthConditionTV: MaterialTextView

    // Password strength label.
    lateinit var passwordStrengthView: TextView

    // Password strength check lines.

    lateinit var firstStrengthLine: View
    lateinit var secondStrengthLine: View
    lateinit var thirdStrengthLine: View
    lateinit var fourthStrengthLine: View

    // Progress spinner.
    lateinit var spinner: ProgressBar

    /**
     * Function which compiles user's input for account creation and sends it.
     * */
    fun createAccountRequest() {

        // Set before the request starts so other handlers can see that a request is under way.
        requestInProgress = true

        spinner.visibility = View.VISIBLE

        if (isSocialSignUp) {
            // Fixed password used for social sign-up.
            password = "123456"
        }

        // Social sign-up details, empty otherwise
        val finalType: String? = if (isSocialSignUp) signUpType
        else ""

        // The provider name is derived from signUpType only for social sign-up and is empty
        // otherwise.
        val finalProvider: String =
            if (isSocialSignUp) SessionHelper.getProviderName(
                this,
                signUpType
            )
            else ""

        val finalToken: String? = if (isSocialSignUp) token
        else ""

        // Entries are positional: store id, email, password, first name, last name, currency id,
        // opt-in flag, "1", type, provider, token, null. For example, a non-social sign-up with
        // currency id 1 and no opt-in gives [storeId, email, password, first, last, "1", "false",
        // "1", "", "", "", null]. For a non-social sign-up, password holds whatever was last
        // assigned and starts empty.
        val joinDetailsTask: MutableList<String?> = mutableListOf(
            SessionHelper.getStoreId(this),
            email,
            password,
            firstName,
            lastName,
            "${currency!!.id}",
            "$newsletterOptIn",
            "1",
            finalType,
            finalProvider,
            finalToken,
            null
        )
        Log.d("CreateAccount", "createAccountRequest: called")

        val model = viewModel
        // The task runs on an IO thread while the spinner, already shown above, stays visible.
        CoroutineScope(Dispatchers.IO).launch {
            createAccountTask(joinDetailsTask, model, this@CreateAccount)
        }
    }

    /**
     * An empty string means no error. For example, ("", "Required", "", "") shows an error only
     * under the last name, while the other three layouts have their errors cleared and disabled so
     * they drop their error space. Setting a non-null error re-enables it.
     */
    fun showFieldErrors(
        firstNameError: String,
        lastNameError: String,
        emailError: String,
        passwordError: String
    ) {
        // First Name error
        if (firstNameError.isNotEmpty()) {
            firstNameLayout.error = firstNameError
        } else {
            firstNameLayout.error = null
            firstNameLayout.isErrorEnabled = false
        }

        if (lastNameError != "") {
            lastNameLayout.error = lastNameError
        } else {
            lastNameLayout.error = null
            lastNameLayout.isErrorEnabled = false
        }

        if (emailError != "") {
            emailLayout.error = emailError
        } else {
            emailLayout.error = null
            emailLayout.isErrorEnabled = false
        }

        if (passwordError != "") {
            passLayout.error = passwordError
        } else {
            passLayout.error = null
            passLayout.isErrorEnabled = false
        }
    }

    /** Menu Item Selected.*/
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returns true for every item, so unhandled items are also reported as consumed.
        if (item.itemId == android.R.id.home) returnToStartUp()
        return true
    }

    /** Return to StartUp.*/
    fun returnToStartUp() {
        // With CLEAR_TOP, an existing StartUp in the back stack is brought forward and the
        // activities above it are removed. finish also ends this screen.
        val intent = Intent(this, StartUp::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()

        // finish does not stop execution, so this log still runs after the activity is marked
        // finishing.
        writeLog.log(this, CreateAccount::class.java, "Back button pressed.Going to StartUp.class")
    }

    /**
     * super is not called, so the default back handling on key-up does not run, and back goes
     * through returnToStartUp instead.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) returnToStartUp()
        return false
    }

    override fun onResume() {
        super.onResume()

        // onResume runs each time the screen returns to the foreground, so the screen view is
        // logged on each resume, under a different name for social sign-ups.
        if (isSocialSignUp) gtmUtils.logScreenView(
            this,
            "create_social_account",
            false
        )
        else gtmUtils.logScreenView(this, "create_account", false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * As a companion field, handler is shared by every instance of this screen.
     */
    companion object {
        // Receives ApiCalls' results; null while no screen listens.
        @JvmField
        var handler: Handler? = null
    }
}
