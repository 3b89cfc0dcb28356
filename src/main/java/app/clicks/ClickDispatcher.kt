/*
 * Turns view clicks into screen-specific work: one listener holds an integer kind and a target
 * object, and onClick picks a branch by kind, casts the target to the screen or fragment that
 * branch expects, and then works through that screen's views, view models and helpers. Most
 * branches act at once on the main thread. The pinless, forgot-password and one-time-password
 * branches start work on view model scopes or on new IO coroutine scopes, and the multiple-lines
 * branch launches on the main dispatcher. The purchase path sits in a private helper that either
 * opens the billing-info form for a result or starts the billing flow and posts its result to the
 * view model; kind 7 saves that form, which feeds the helper's next run.
 */
package app.clicks

import app.viewmodel.tasks.ForgotPasswordErrorAction
import actions.ForgotPasswordInvalidEmailAction
import app.viewmodel.tasks.ForgotPasswordSubmitAction
import actions.PinlessInvalidInputAction
import actions.PinlessNoInternetAction
import actions.PinlessProgressAction
import actions.PinlessValidateAction
import app.viewmodel.tasks.RequestOneTimePassword
import app.ui.calls.ItemViewHolder
import app.sip.submitMultipleLines
import app.sip.RechargeWebFragment
import app.sip.WelcomeResultObserver
import logging.AppLogger
import app.login.BaseSmsActivity
import app.login.ContactSearchFragment
import app.login.SocialLoginActivity
import app.billing.ConnectivityChecker
import app.billing.SessionHelper
import androidx.lifecycle.viewModelScope
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageUI
import com.melnerio.model.BillingInfo
import com.melnerio.model.CountryData
import com.melnerio.ui.AddNewPinless
import com.melnerio.ui.BillingInfoActivity
import com.melnerio.ui.CurrenciesList
import com.melnerio.ui.ForgotPassword
import com.melnerio.ui.InAppPurchaseActivity
import com.melnerio.ui.MainActivity
import com.melnerio.ui.MultipleLinesScreen
import com.melnerio.ui.NewSms
import com.melnerio.ui.SendOneTimePasswordScreen
import com.melnerio.ui.Settings
import com.melnerio.ui.StartUp
import com.melnerio.ui.Tutorial
import com.melnerio.ui.Welcome
import com.melnerio.ui.contact.ContactInfo
import com.melnerio.ui.viewmodels.AddNewPinlessViewModel
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import android.net.Uri
import android.os.Process
import com.google.gson.Gson
import com.melnerio.R
import com.melnerio.model.CustomButton
import com.melnerio.ui.WebPageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Routes a click by kind. Each kind casts target to one type, so a mismatched kind and target
 * throw ClassCastException on click. A kind without a branch does nothing.
 */
class ClickDispatcher(val kind: Int, val target: Any) : View.OnClickListener {

    /**
     * Chooses between collecting billing details and buying. With no billing info stored through
     * SessionHelper, the billing-info form opens through the activity's result launcher, so its
     * outcome returns to the activity's callback and not here. Otherwise the flow starts and its
     * result is handed to the view model. The view argument is not read.
     */
    private fun launchBillingFlow(view: android.view.View) {
        val activity = target as InAppPurchaseActivity

        // Accessing the helper checks that it was injected
        activity.useful
        if (SessionHelper.getBillingInfo(activity) == null) {
            // This form is the screen that kind 7 validates; a successful save there stores the
            // info this check reads, so the next click takes the else path.
            val intent = Intent(activity, BillingInfoActivity::class.java)
            activity.mResultLauncher.launch(intent)
        } else {
            // billingBinding must be non-null at this point, or the !! throws; exactly one
            // product-details entry goes into the params list.
            val productParams = com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(activity.billingBinding!!)
                .build()
            val flowParams = com.android.billingclient.api.BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productParams))
                .build()
            // Accessing the logger checks that it was injected
            activity.writeLog
            AppLogger.log(activity, InAppPurchaseActivity::class.java, "Billing flow launched!")
            // The returned result describes the launch request itself, not a finished purchase.
            val result = activity.billingClientWrapper.billingClient.launchBillingFlow(activity, flowParams)
            val viewModel = activity.viewModel
            // Assigning value directly is only allowed on the main thread, which is where click
            // listeners run; observers of billingResultLiveData then react to the launch outcome.
            viewModel.billingResultLiveData.value = result
        }
    }

    /**
     * Each branch casts target the moment it runs, so the cast, and any ClassCastException,
     * happens per click and not at construction.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> run {
                // Kind 0 leaves all handling to the panel's own handleClick.
                val panel = target as ActionPanel
                panel.handleClick()
                return
            }

            2 -> run {
                val fragment = target as ContactSearchFragment
                // The dialpad text is cleared before the keyboard is hidden; mainActivityCast must
                // be set or the !! throws.
                fragment.dialpadText.setText("")
                ManageUI.hideKeyboard(
                    fragment.mainActivityCast!!, fragment.dialpadText.windowToken
                )
                // Only when the fragment was opened from the search input listener does the side
                // index come back into view; both paths end the click here.
                if ("input_search_listener" == fragment.callingFragment) {
                    // With the keyboard hidden, the side index fits again.
                    fragment.sideIndexLL.visibility = View.VISIBLE
                    return
                } else {
                    return
                }
            }

            3 -> {
                val activity = target as BaseSmsActivity
                // Accessing the logger checks that it was injected
                activity.getLogger()
                AppLogger.log(activity, activity.javaClass, "Send SMS button pushed")
                // A multipart message stops here with an attention dialog, before the send
                // permission or the body is checked.
                if (activity.multipart) {
                    activity.UIManager.customDialog(
                        activity,
                        activity.getString(R.string.attention),
                        activity.getString(R.string.sms_sending_blocked),
                        null,
                        false,
                        false,
                        false,
                        null,
                        true
                    )
                } else if (activity.useful.canSendSms(activity.getHostActivity()!!)) {
                    // Reached only when canSendSms allows sending for the host activity, which
                    // must be non-null; when sending is refused this branch shows nothing.
                    val message = activity.bodyET.text.toString()
                    // Only a zero-length body counts as empty: a body of a single space is not
                    // empty and goes on to the else branch.
                    if (message.isEmpty()) {
                        activity.UIManager.customDialog(
                            activity,
                            activity.getString(R.string.attention),
                            activity.getString(R.string.empty_message),
                            null,
                            false,
                            false,
                            false,
                            null,
                            true
                        )
                    } else {
                        activity.showError(message)
                    }
                }
                return
            }

            4 -> {
                val activity = target as SocialLoginActivity
                activity.handleClick()
                return
            }

            5 -> {
                // Kind 5 forwards to the row view's own click listener through performClick, so
                // this click and a tap on the row share one path.
                val contactViewHolder = target as ItemViewHolder
                contactViewHolder.rowView.performClick()
                return
            }

            6 -> {
                val activity = target as AddNewPinless
                // The keyboard is hidden first, whatever the outcome.
                ManageUI.hideKeyboard(activity, activity.numberLayout.windowToken)
                val viewModel = activity.viewModel
                val number = activity.numberET.text.toString()
                // Connectivity is checked before the input, so an offline user gets only the
                // no-internet action even with an invalid number.
                if (!ConnectivityChecker.isOnline(activity)) {
                    AppLogger.log(
                        activity,
                        AddNewPinlessViewModel::class.java,
                        "No internet connection"
                    )
                    viewModel.viewModelScope.launch { PinlessNoInternetAction(viewModel).run() }
                } else {
                    // No value yet is handled like a missing country.
                    val siteCountry = viewModel.siteCountryLiveData.value
                    val countryCode =
                        siteCountry?.isoCode
                    // Accepts 6 to 18 characters inclusive: a 5- or 19-character number fails, as
                    // does a country whose ISO code is empty or null. Length counts every
                    // character, so spaces or a leading plus sign count too.
                    if (number.length < 6 || number.length > 18 || "" == countryCode || countryCode == null) {
                        viewModel.viewModelScope.launch { PinlessInvalidInputAction(viewModel).run() }
                    } else {
                        // Progress is posted on the view model scope while validation runs in a
                        // new IO scope; that scope is not bound to the view model, so clearing the
                        // view model does not cancel it.
                        viewModel.viewModelScope.launch { PinlessProgressAction(viewModel).run() }
                        Log.d(
                            "AddNewPinlessViewModel",
                            "validateNumber: Pinless number is ".plus(number)
                        )
                        CoroutineScope(Dispatchers.IO).launch {
                            PinlessValidateAction(viewModel, number, activity).run()
                        }
                    }
                }
                // Logged on every path, after the work above has been dispatched, including the
                // offline and invalid-input paths.
                AppLogger.log(activity, AddNewPinless::class.java, "Add pinless button clicked")
                return
            }

            7 -> {
                // Every field is checked even after one fails, so all errors show at once; the
                // flag only ever turns false, and a valid field clears its earlier error.
                var saveButton = true
                val activity = target as BillingInfoActivity
                // binding must be set before this click, or the !! throws.
                val binding = activity.binding!!

                // First Name Validation
                if (binding.firstNameEdit.text.isNullOrEmpty()) {
                    val errorMessage = activity.getString(R.string.required_first_name)
                    binding.tiEditFirstName.error = errorMessage
                    saveButton = false
                } else {
                    binding.tiEditFirstName.error = null
                }

                // Last name validation
                if (binding.lastNameEdit.text.isNullOrEmpty()) {
                    val errorMessage = activity.getString(R.string.required_last_name)
                    binding.tiEditLastName.error = errorMessage
                    saveButton = false
                } else {
                    binding.tiEditLastName.error = null
                }

                // Address validation
                if (binding.addressEdit.text.isNullOrEmpty()) {
                    val errorMessage = activity.getString(R.string.required_address)
                    binding.tiEditAddress.error = errorMessage
                    saveButton = false
                } else {
                    binding.tiEditAddress.error = null
                }

                // Postal code validation
                if (binding.zipCodeEdit.text.isNullOrEmpty()) {
                    val errorMessage = activity.getString(R.string.required_zip_code)
                    binding.tiEditZipCode.error = errorMessage
                    saveButton = false
                } else {
                    binding.tiEditZipCode.error = null
                }

                // City validation
                if (binding.cityEdit.text.isNullOrEmpty()) {
                    val errorMessage = activity.getString(R.string.required_city)
                    binding.tiEditCity.error = errorMessage
                    saveButton = false
                } else {
                    binding.tiEditCity.error = null
                }

                // Phone number validation
                if (binding.tiEditPhone.editText!!.text.isNullOrEmpty()) {
                    val errorMessage = activity.getString(R.string.required_phone)
                    binding.tiEditPhone.error = errorMessage
                    saveButton = false
                } else {
                    // A non-empty phone must still pass ManageNumbers.isValidNumber; otherwise the
                    // invalid-number message is shown instead of the required one.
                    if (ManageNumbers.isValidNumber(binding.tiEditPhone.editText!!.text.toString())) {
                        binding.tiEditPhone.error = null
                    } else {
                        val errorMessage = activity.getString(R.string.invalid_phone_number)
                        binding.tiEditPhone.error = errorMessage
                        saveButton = false
                    }
                }

                // Email validation
                if (binding.emailEdit.text.isNullOrEmpty()) {
                    val errorMessage = activity.getString(R.string.required_email)
                    binding.tiEditEmail.error = errorMessage
                    saveButton = false
                } else {
                    // The same two-step rule as the phone: empty gives the required message,
                    // non-empty but invalid gives appFalseEmail.
                    if (SessionHelper.isValidEmail(binding.emailEdit.text)) {
                        binding.tiEditEmail.error = null
                    } else {
                        binding.tiEditEmail.error = activity.getString(R.string.appFalseEmail)
                        saveButton = false
                    }
                }

                // Country validation
                if (binding.countryInput.text.isNullOrEmpty()) {
                    binding.tiEditCountry.error = activity.getString(R.string.required_country)
                    saveButton = false
                } else {
                    val matchedCountry =
                        (activity.listOfCountries as List<CountryData?>).firstOrNull { it?.name == binding.countryInput.text.toString() }
                    // The comparison uses the untrimmed input, so the typed text must equal an
                    // entry's name exactly, including case and spaces.
                    if (matchedCountry != null) {
                        binding.tiEditCountry.error = null
                    } else {
                        binding.tiEditCountry.error = activity.getString(R.string.required_country)
                        saveButton = false
                    }
                }

                // State validation
                if (binding.stateInput.text.isNullOrEmpty()) {
                    // This message is a literal string, unlike the other fields' resource strings.
                    val errorMessage = "Please enter a valid state"
                    binding.tiEditState.error = errorMessage
                    saveButton = false
                } else {
                    // Exact string match; an empty listOfStates list means no state is accepted
                    // and the form cannot be saved.
                    val matchedState =
                        activity.listOfStates.firstOrNull { it == binding.stateInput.text.toString() }
                    if (matchedState != null) {
                        binding.tiEditState.error = null
                    } else {
                        binding.tiEditState.error = "Please enter a valid state"
                        saveButton = false
                    }
                }
                // Building and saving happen only when every check above passed.
                if (saveButton) {
                    val billingInfoClass = BillingInfo()
                    billingInfoClass.setFirstName(binding.firstNameEdit.text.toString().trim())
                    billingInfoClass.setLastName(binding.lastNameEdit.text.toString().trim())
                    billingInfoClass.setAddress(binding.addressEdit.text.toString().trim())
                    billingInfoClass.setPostalCode(binding.zipCodeEdit.text.toString().trim())
                    billingInfoClass.setCity(binding.cityEdit.text.toString().trim())
                    billingInfoClass.setPhone(binding.tiEditPhone.editText!!.text.toString().trim())
                    billingInfoClass.setEmail(binding.emailEdit.text.toString().trim())
                    val countryName: String =
                        binding.countryInput.text.toString().trim()
                    // The country is looked up again by the trimmed name, and the entry's code is
                    // stored, not the typed name.
                    val matchedCountry = (activity.listOfCountries as List<CountryData?>).firstOrNull { it?.name == countryName }
                    billingInfoClass.setCountry(matchedCountry?.code)
                    billingInfoClass.setState(binding.stateInput.text.toString().trim())
                    val returnIntent = Intent()
                    val bundle = Bundle()
                    // The result is set before finish so the launcher in launchBillingFlow's
                    // activity receives RESULT_OK; the billing data itself travels through
                    // SessionHelper, not through the intent.
                    activity.setResult(Activity.RESULT_OK, returnIntent)
                    SessionHelper.saveBillingInfo(activity, billingInfoClass)
                    activity.finish()
                } else {
                    // Any single failed check leads here, with the field errors already set above.
                    Toast.makeText(activity, "All fields are mandatory", Toast.LENGTH_SHORT).show()
                }
                return
            }

            8 -> {
                val activity = target as CurrenciesList
                AppLogger.log(
                    activity,
                    CurrenciesList::class.java,
                    "currencySaveButton button pressed - Save currency."
                )
                val resultIntent = Intent()
                // The chosen currency goes back to the caller under the key currency with
                // RESULT_OK, then the screen closes.
                resultIntent.putExtra("currency", activity.selectedCurrency)
                activity.setResult(Activity.RESULT_OK, resultIntent)
                activity.finish()
                return
            }

            9 -> {
                val activity = target as ForgotPassword
                // A visible spinner marks a request already under way, so repeat clicks do nothing
                // until the spinner is hidden again.
                if (activity.spinner.visibility != View.VISIBLE) {
                    ManageUI.hideKeyboard(activity, activity.emailET.windowToken)
                    activity.spinner.visibility = View.VISIBLE
                    // The error from an earlier attempt is cleared before the new checks, so a
                    // stale message does not stay next to a new result.
                    activity.emailLayout.error = null
                    activity.emailLayout.isErrorEnabled = false
                    val entered = activity.emailET.text.toString()
                    val viewModel = activity.viewModel
                    // The order is offline, then invalid email, then submit; only the submit runs
                    // on a new IO scope, while both error actions run on the view model scope.
                    if (!ConnectivityChecker.isOnline(activity)) {
                        viewModel.viewModelScope.launch {
                            ForgotPasswordErrorAction(viewModel, activity).run()
                        }
                    } else if (!SessionHelper.isValidEmail(entered)) {
                        viewModel.viewModelScope.launch {
                            ForgotPasswordInvalidEmailAction(viewModel, activity).run()
                        }
                    } else {
                        CoroutineScope(Dispatchers.IO).launch {
                            ForgotPasswordSubmitAction(viewModel, entered, activity).run()
                        }
                    }
                }
                return
            }

            10 -> {
                // Kind 10 runs the billing helper above.
                launchBillingFlow(view)
                return
            }

            11 -> {
                val activity = target as MainActivity
                val appUpdateManager = activity.appUpdateManager
                // Finishes an in-app update that the update manager has already downloaded.
                appUpdateManager.completeUpdate()
                return
            }

            12 -> {
                val activity = target as MultipleLinesScreen
                // The call runs in a main-dispatcher coroutine whose new scope is not tied to the
                // activity's lifecycle.
                CoroutineScope(Dispatchers.Main).launch {
                    submitMultipleLines(activity)
                }
                return
            }

            13 -> {
                val activity = target as NewSms
                // Kind 13 leaves sending entirely to the screen's sendSms.
                activity.sendSms()
                return
            }

            14 -> {
                val fragment = target as RechargeWebFragment
                // The toolbar's up arrow: the same back press as the fragment's own listener.
                fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
                return
            }

            15 -> {
                val activity = target as SendOneTimePasswordScreen
                // Without a phone number the click does nothing at all: no request, no log and no
                // spinner.
                val phoneNumber = activity.phoneNumber
                if (phoneNumber != null) {
                    val viewModel = activity.viewModel
                    CoroutineScope(Dispatchers.IO).launch {
                        RequestOneTimePassword(viewModel, activity, phoneNumber).run()
                    }
                    AppLogger.log(activity, SendOneTimePasswordScreen::class.java, "send_otp_sms_btn pressed.")
                    val progressSpinner = activity.progressSpinner
                    // The spinner is shown only after the request has been launched on IO.
                    progressSpinner.visibility = View.VISIBLE
                }
                return
            }

            16 -> {
                val activity = target as Tutorial
                val intent = Intent(activity, StartUp::class.java)
                // With CLEAR_TOP, a StartUp instance already in the task is brought forward and
                // the activities above it are closed; the tutorial then finishes itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                activity.startActivity(intent)
                activity.finish()
                return
            }

            17 -> {
                val fragment = target as Tutorial.ButtonPageFragment
                // Built from the fragment's context, but it is the host activity that
                // finishes.
                val intent = Intent(fragment.requireContext(), StartUp::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                fragment.startActivity(intent)
                // Kinds 16 and 17 end the tutorial the same way, one from the activity and one
                // from a page fragment.
                fragment.requireActivity().finish()
                return
            }

            18 -> {
                val activity = target as Welcome
                // Accessing the logger checks that it was injected
                activity.writeLog
                AppLogger.log(activity, Welcome::class.java, "logout button pressed")
                val uiManager = activity.UIManager
                // Logout only asks for confirmation here; what follows the answer is left to the
                // observer passed as the last argument.
                uiManager.customDialog(
                    activity,
                    activity.getString(R.string.log_out_confirm),
                    null,
                    null,
                    false,
                    false,
                    false,
                    null,
                    false,
                    app.sip.WelcomeResultObserver2(activity)
                )
                return
            }

            19 -> {
                val activity = target as ContactInfo
                val intent = Intent(activity, Settings::class.java)
                // Settings is started before the log line, so the log does not hold it back.
                activity.startActivity(intent)
                // Accessing the logger checks that it was injected
                activity.writeLog
                AppLogger.log(
                    activity,
                    ContactInfo::class.java,
                    "dc_link button pressed - starting Settings activity."
                )
                return
            }

            23 -> {
                val activity = target as Welcome
                // The first container shows the stored list's first button, the second its second.
                val buttons = Gson().fromJson(activity.getSharedPreferences("welcome_buttons", Context.MODE_PRIVATE)
                    .getString("welcome_buttons_list", ""), Array<CustomButton>::class.java)
                // Needs stored JSON with at least one button, and two for the second container;
                // with nothing stored, Gson returns null for the empty default string and this
                // access throws.
                val button = buttons[if (view.id == R.id.welcome_btn2_container) 1 else 0]
                // The action runs as a message button's does (ResultCallback kind 7).
                if (button.action == "open_url_browser") {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(button.url)))
                } else if (button.action == "open_url_webview") {
                    val intent = Intent(activity, WebPageView::class.java)
                    intent.putExtra("url", button.url)
                    intent.putExtra("name", button.name)
                    activity.startActivity(intent)
                } else if (button.action == "force_close") {
                    // force_close logs out, asks for garbage collection and then kills the app's
                    // own process, so no code after killProcess runs.
                    activity.useful.logOut(activity)
                    Runtime.getRuntime().gc()
                    Process.killProcess(Process.myPid())
                }
                return
            }
        }
    }
}
