package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.melnerio.R
import data.AccountRepository
import data.AccountUtils
import di.AppComponent
import di.AppInjector
import logging.AppLogger

/**
 * Sends a one-time password by SMS. sendResult (also reached as passwordLiveData) gets whether it
 * was sent and the text to show.
 */
class SendOneTimePasswordViewModel(application: Application) : AndroidViewModel(application) {
    private val component = AppInjector.get(application) as AppComponent
    val utils = AccountUtils()
    val repository = AccountRepository(component.retrofitApiProvider.get())
    val logger: AppLogger = component.writeLog()
    val logHelper: AppLogger = logger

    val sendResult = MutableLiveData<Pair<Boolean, String?>>()

    @JvmField
    val passwordLiveData = sendResult

    /** A failed request: the sending error. */
    fun onSendPasswordFailed(context: Context) {
        sendResult.value = Pair(false, context.getString(R.string.error_otp_sending))
    }
}
