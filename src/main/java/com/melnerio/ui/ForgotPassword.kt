/*
 * Lets a user request a password reset by email. A button click validates the address through
 * ManageUI, swaps the button for a spinner and asks the view model to send the request. The view
 * model's requestCompleted code comes back to onForgetPassResult. Code 200 sends the user to Login
 * and closes this screen. Any other code restores the button and shows the view model's error,
 * either on the email field or in a dialog. The up button and a key code of 4 both return to Login
 * with CLEAR_TOP, and a layout listener hides the logo while the keyboard is open.
 */
package com.melnerio.ui

import app.analytics.GtmUtils
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.transition.TransitionManager
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.appcompat.app.AppCompatActivity
import bindings.ForgotPasswordBinding
import com.google.android.material.textfield.TextInputEditText
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.tools.CustomTextInputLayout
import com.melnerio.ui.viewmodels.ForgotPasswordViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.billing.SessionHelper
import di.AppComponent
import di.AppInjector

@AndroidEntryPoint
class ForgotPassword : AppCompatActivity() {
    private lateinit var stepsTV: TextView
    private lateinit var logoView: ImageView
    private lateinit var scrollView: ScrollView
    lateinit var emailET: TextInputEditText
    private lateinit var forgetPassBtn: Button
    lateinit var buttonHolder: RelativeLayout
    lateinit var spinner: ProgressBar
    lateinit var emailLayout: CustomTextInputLayout
    @Inject lateinit var gtmUtils: GtmUtils
    @Inject lateinit var manageUI: ManageUI
    @Inject lateinit var featureChecker: SessionHelper
    /**
     * Last keyboard state the layout listener saw, kept so the logo is toggled only when that
     * state changes.
     */
    private var isKeyboardShown = false
    val viewModel: ForgotPasswordViewModel by viewModels()
    private var binding: ForgotPasswordBinding? = null

    /**
     * Fires during super.onCreate, so these fields are set before onCreate's body and onResume use
     * them.
     */
    init {
        // Nothing generates an injector here: the members come from the application's component.
        addOnContextAvailableListener {
            val component = AppInjector.get(this) as AppComponent
            gtmUtils = component.gtmUtils()
            manageUI = component.manageUI()
            featureChecker = component.useful()
        }
    }

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "forgot_password", false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        stepsTV = binding!!.fpSteps
        logoView = binding!!.fpLogo
        scrollView = binding!!.fpParentScrollView

        emailET = binding!!.fpEmail
        forgetPassBtn = binding!!.fpButton
        buttonHolder = binding!!.fpButtonHolder
        spinner = binding!!.fpSpinner
        emailLayout = binding!!.fpEmailLayout

        forgetPassBtn.setOnClickListener { forgotPassButtonOnClick() }

        // Any edit clears a shown field error, so a message set by validation or by a failed
        // request disappears as soon as the user types.
        emailET.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                if (emailLayout.error != null) {
                    emailLayout.error = null
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        val supportBar = supportActionBar
        if (supportBar != null) {
            supportBar.setDisplayHomeAsUpEnabled(true)
            supportBar.title = getString(R.string.appResetPassword)
        }
        // Built from two strings plus a period; onForgetPassResult replaces it with the success
        // text on code 200.
        stepsTV.text = getString(R.string.appEnterYourEmal) + getString(R.string.appId) + "."
        scrollView.viewTreeObserver
                .addOnGlobalLayoutListener {
                    // Hide the logo while the soft keyboard covers the screen
                    val r = Rect()
                    scrollView.getWindowVisibleDisplayFrame(r)
                    // Example: a root height of 2000 and a visible frame from 0 to 1100 give a gap
                    // of 900, above 500, so the keyboard counts as shown and the logo is hidden.
                    // When the gap falls back to 500 or less, the logo returns.
                    val heightDiff = scrollView.rootView.height - (r.bottom - r.top)
                    val keyboardShown = heightDiff > 500
                    if (keyboardShown != isKeyboardShown) {
                        isKeyboardShown = keyboardShown
                        logoView.visibility = if (keyboardShown) View.GONE else View.VISIBLE
                    }
                }

        // Observe VM states
        viewModel.requestCompleted.observe(this, Observer<Int?> { code ->
            onForgetPassResult(code)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Each check returns early and leaves the button visible. The request is sent only when
     * checkGeneralEditText returns false and emailValidationStatus returns true.
     */
    private fun forgotPassButtonOnClick() {
        val email = emailET.text.toString()
        if (manageUI.checkGeneralEditText(emailLayout, email, R.string.appEmail)) return
        val canResetPassword = manageUI.emailValidationStatus(emailLayout, email)
        if (!canResetPassword) return else {
            // The transition animates only on these API levels; the spinner and button swap below
            // happens on all of them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                TransitionManager.beginDelayedTransition(buttonHolder)
            }
            spinner.visibility = View.VISIBLE
            forgetPassBtn.visibility = View.GONE

            // The outcome comes back through requestCompleted, whose observer calls
            // onForgetPassResult, not as a return value.
            viewModel.getPasswordRest(email)

        }
    }

    private fun onForgetPassResult(responseCode: Int?) {
        // Only exactly 200 counts as success. Null or any other code takes the else branch and
        // brings the button back.
        if (responseCode == 200) {

            stepsTV.setText(R.string.appResendEmailSuccessful)
            stepsTV.textAlignment = View.TEXT_ALIGNMENT_CENTER

            val intent = Intent(this@ForgotPassword, Login::class.java)
            // Unlike the back paths, the success path adds NEW_TASK to CLEAR_TOP.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TransitionManager.beginDelayedTransition(buttonHolder)
            }
            spinner.visibility = View.GONE
            forgetPassBtn.visibility = View.VISIBLE
            // errorResponse is read when the code arrives and must be non-null by then, or the !!
            // throws. The text "1" becomes the appFalseEmail field error; any other text is shown
            // in a dialog as it is.
            val reponseErrorMessage = viewModel.errorResponse.value
            if (reponseErrorMessage!!.contentEquals("1")) {
                emailLayout.error = getString(R.string.appFalseEmail)
            } else {
                Dialogs.AlertDialog(this@ForgotPassword,false,  reponseErrorMessage)
            }
        }
    }

    /**
     * Compares the raw key code with 4 and opens Login when it matches. Returning false for every
     * key means no key event is reported as consumed.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == 4) {
            val intent = Intent(this@ForgotPassword, Login::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        }
        return false
    }

    /**
     * Returns true for every item, so super is never consulted; only home navigates.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                val intent = Intent(this@ForgotPassword, Login::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        }
        return true
    }

    companion object {
        // Receives ApiCalls' results; null while no screen listens.
        @JvmField
        var handler: Handler? = null
    }
}
