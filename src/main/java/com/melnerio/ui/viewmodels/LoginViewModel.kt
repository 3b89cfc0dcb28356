package com.melnerio.ui.viewmodels

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.billing.SessionHelper
import app.login.OnErrorHandler
import app.login.SocialLoginActivity
import com.melnerio.R
import com.melnerio.managers.ManageUI
import com.melnerio.model.AuthenticationInfo
import com.melnerio.model.RequestGeneral
import com.melnerio.model.SocialAccountInfo
import com.melnerio.retrofit.ApiCallsRef
import com.melnerio.tools.BaseClass
import com.google.gson.Gson
import com.melnerio.ui.MainActivity
import com.melnerio.ui.MultipleLinesScreen
import com.melnerio.ui.Welcome
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import logging.AppLogger

/** Signs a login screen in with the server's "authenticate" and opens the screen the result calls for. */
class LoginViewModel : ViewModel() {
    val uiManager = ManageUI()
    val logger = AppLogger()
    lateinit var apiCalls: ApiCallsRef

    /** Every answer of the server, once it has been handled. */
    val loginResult = MutableLiveData<AuthenticationInfo>()

    /**
     * Sends the credentials through the screen's InterfaceAPI on the endpoint signInWithPassword
     * chose. "successful" opens MainActivity and "no_pin" opens Welcome, each with the session
     * saved; "multiple_numbers" opens MultipleLinesScreen to choose a line; "no_account" opens CreateAccount with the social account's details; any other status shows the server's message. A failed request goes to OnErrorHandler.
     */
    fun login(
        activity: SocialLoginActivity,
        uiText: String,
        uiHash: String,
        authType: String,
        accountInfo: SocialAccountInfo,
        createAccount: Boolean = false
    ) {
        apiCalls = activity.apiCalls
        val params = arrayListOf(uiText, uiHash, authType, accountInfo, createAccount)
        val request = RequestGeneral("authenticate", params)
        activity.api.authenticate(activity.apiEndpoint, SessionHelper.getUserAgent(activity), request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                onAuthenticated(activity, result, uiText, uiHash, accountInfo)
                loginResult.value = result
            }, { error -> OnErrorHandler(this, activity, 5).invoke(error) })
    }

    private fun onAuthenticated(activity: SocialLoginActivity, result: AuthenticationInfo, uiText: String, uiHash: String, accountInfo: SocialAccountInfo) {
        val next = when (result.status) {
            "successful" -> MainActivity::class.java
            "no_pin" -> Welcome::class.java
            "multiple_numbers" -> {
                // The account's lines to choose from; the chosen line logs in again with the password.
                val intent = Intent(activity, MultipleLinesScreen::class.java)
                intent.putExtra("number_aliases", Gson().toJson(result.numberAliases))
                intent.putExtra("password", uiHash)
                activity.startActivity(intent)
                return
            }
            // A social login that no account uses yet: sign up with its details.
            "no_account" -> {
                activity.openCreateAccount(accountInfo)
                return
            }
            else -> {
                uiManager.customDialog(activity, activity.getString(R.string.ka_err_title), result.errorMessage)
                return
            }
        }
        openAccount(activity, result, next, uiText)
    }

    companion object {
        /** Saves the session the server answered with (login or sign-up) and opens the next screen. */
        fun openAccount(activity: Activity, result: AuthenticationInfo, next: Class<*>, email: String?) {
            activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("session_token", result.sessionToken)
                .putBoolean("has_pin", result.status == "successful")
                .putString("customer_id", result.customerId)
                .putString("pending_order", result.pendingOrder)
                .putString("store_id", result.storeId)
                .putString("email", email)
                .apply()
            BaseClass.sessionToken = result.sessionToken
            if (result.provisioningInfo != null) BaseClass.provisioningInfo = result.provisioningInfo
            val intent = Intent(activity, next)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            activity.finish()
        }
    }
}
