package com.melnerio.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.billing.ConnectivityChecker
import app.login.InputWatcher
import app.login.LoginScreen
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.melnerio.R
import com.melnerio.model.SocialAccountInfo

/**
 * Email and password login, with the social buttons. The login button is usable (full alpha) once
 * InputWatcher finds the email and password acceptable.
 */
class Login : LoginScreen() {
    lateinit var emailET: TextInputEditText
    lateinit var passwordET: TextInputEditText
    lateinit var loginBtn: MaterialButton

    companion object {
        /** Set while a Login exists: WebPageView reports the end of an Apple login here (what 1). */
        var loginHandler: Handler? = null
    }

    override fun getLayoutView(): View = layoutInflater.inflate(R.layout.activity_login, null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        emailET = findViewById(R.id.edit_email)
        passwordET = findViewById(R.id.login_password)
        loginBtn = findViewById(R.id.login_button)
        emailET.addTextChangedListener(InputWatcher(6, this))
        passwordET.addTextChangedListener(InputWatcher(6, this))
        loginBtn.alpha = 0.5f
        loginBtn.setOnClickListener {
            if (loginBtn.alpha == 1.0f) {
                if (ConnectivityChecker.isConnected(this)) {
                    writeLog.log(this, Login::class.java, "Login button pressed.")
                    signInWithPassword(emailET.text.toString(), passwordET.text.toString(), SocialAccountInfo(), "", false)
                } else {
                    uiManager.customDialog(this, getString(R.string.ka_title), getString(R.string.ka_connection_error_msg))
                }
            }
        }
        findViewById<TextView>(R.id.login_forgot_password).setOnClickListener {
            startActivity(Intent(this, ForgotPassword::class.java))
        }
        addActionOnSocialButtons(findViewById(R.id.main))

        // A token from the Apple login page signs in with it.
        loginHandler = Handler(Looper.getMainLooper()) { msg ->
            val appleToken = msg.obj as String?
            if (msg.what == 1 && appleToken != null) {
                signInWithPassword("", "", socialAccountInfo, appleToken, true)
            }
            true
        }
    }

    override fun onDestroy() {
        loginHandler = null
        super.onDestroy()
    }
}
