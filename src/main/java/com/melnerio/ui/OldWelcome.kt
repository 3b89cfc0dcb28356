/*
 * Shows a welcome screen for an older account and displays the email passed in the "email" extra
 * when that value is non-empty. GtmUtils and SessionHelper are taken from the application
 * component when the context becomes available, before onCreate uses them. Tapping the up arrow
 * logs the session out and then finishes the activity. If logout throws, the exception is reported
 * to Crashlytics so the screen still closes.
 */
package com.melnerio.ui

import androidx.appcompat.app.AppCompatActivity
import app.analytics.GtmUtils
import databinding.OldWelcomeBinding
import app.billing.SessionHelper
import com.melnerio.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import di.AppComponent
import di.AppInjector
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

@AndroidEntryPoint
class OldWelcome : AppCompatActivity() {

    private lateinit var emailTV: TextView
    private lateinit var emailHolderRL: RelativeLayout
    private var binding: OldWelcomeBinding? = null

    @Inject
    lateinit var gtmUtils: GtmUtils

    @Inject
    lateinit var useful: SessionHelper

    /**
     * Starts as "", but extras.getString may replace it with null, so the check in onCreate tests
     * for both null and empty.
     */
    private var email: String? = ""

    init {
        // The members come from the application's component once the context is available.
        addOnContextAvailableListener {
            // The cast throws a ClassCastException if AppInjector.get returns something other than
            // an AppComponent.
            val component = AppInjector.get(this) as AppComponent
            gtmUtils = component.gtmUtils()
            useful = component.useful()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = OldWelcomeBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // Initialize views using ViewBinding
        emailTV = binding!!.cacEmail
        emailHolderRL = binding!!.cacEmailHolder

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.old_welcome)
        }

        // With no extras, email stays "" and the holder keeps the visibility set in the layout.
        intent.extras?.let { extras ->
            email = extras.getString("email")
        }

        // Email TextView & Holder View
        if (email?.isNotEmpty() == true) {
            emailTV.text = email
            // Shown only for a non-empty email. Otherwise the holder keeps the visibility from the
            // layout.
            emailHolderRL.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            try {
                useful.logOut(this)
            } catch (ex: Exception) {
                // Only the exception's text goes into the new message, which names the screen. The
                // original exception is not attached as the cause, so its stack trace is lost.
                val exception = Exception("Old Welcome: $ex")
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception)
            }
            // Runs whether logOut succeeded or threw.
            finish()
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        gtmUtils.logScreenView(this, "old_welcome", false)
    }

}
