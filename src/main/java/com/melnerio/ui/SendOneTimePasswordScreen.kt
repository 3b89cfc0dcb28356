package com.melnerio.ui

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.clicks.ClickDispatcher
import app.lambdas.CallbackLambda
import com.google.android.material.textfield.TextInputEditText
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.ui.viewmodels.SendOneTimePasswordViewModel
import di.AppComponent
import di.AppInjector

/**
 * Sends a one-time password by SMS to the number typed (or passed as extra "number"). The send
 * button is ClickDispatcher 15; the result is shown by CallbackLambda 18.
 */
class SendOneTimePasswordScreen : AppCompatActivity() {
    val viewModel: SendOneTimePasswordViewModel by viewModels()
    lateinit var UIManage: ManageUI
    lateinit var numberInput: TextInputEditText
    lateinit var progressSpinner: ProgressBar

    /** The same spinner as progressSpinner: shown while the request is pending. */
    val sendOtpSmsSpinner: ProgressBar
        get() = progressSpinner

    /** The typed number, null while the field is empty. */
    val phoneNumber: String?
        get() = numberInput.text?.toString()?.trim()?.ifEmpty { null }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.send_one_time_password)
        UIManage = (AppInjector.get(this) as AppComponent).manageUI()
        numberInput = findViewById(R.id.send_otp_number)
        progressSpinner = findViewById(R.id.send_otp_sms_spinner)
        intent.getStringExtra("number")?.let { numberInput.setText(it) }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = getString(R.string.otp_title)
        }

        findViewById<View>(R.id.send_otp_sms_btn).setOnClickListener(ClickDispatcher(15, this))
        viewModel.sendResult.observe(this, Observer { CallbackLambda(18, this).invoke(it) })

        // ApiCalls.generateOneTimePassword answers here: 2 sent, 1 failed; it shows its own dialog.
        handler = Handler(Looper.getMainLooper()) {
            progressSpinner.visibility = View.GONE
            true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        handler = null
        super.onDestroy()
    }

    companion object {
        // Receives ApiCalls' results; null while no screen listens.
        @JvmField
        var handler: Handler? = null
    }
}
