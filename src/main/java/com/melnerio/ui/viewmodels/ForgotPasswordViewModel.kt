package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.login.OnErrorHandler
import com.melnerio.R
import data.AccountRepository
import di.AppComponent
import di.AppInjector
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * The password-reset request. requestCompleted gets 200 when the server's status is "successful";
 * any other code is a failure whose text is in errorResponse ("1" stands for an invalid email address).
 */
class ForgotPasswordViewModel(application: Application) : AndroidViewModel(application) {
    private val component = AppInjector.get(application) as AppComponent
    val repository = AccountRepository(component.retrofitApiProvider.get())
    val logger: AppLogger = component.writeLog()

    val requestCompleted = MutableLiveData<Int?>()
    val errorResponse = MutableLiveData<String?>()

    /** Asks the server to mail a reset link; errorResponse is set before requestCompleted. */
    fun getPasswordRest(email: String) {
        val context: Context = getApplication()
        viewModelScope.launch {
            try {
                val result = repository.resetPassword(context, email)
                errorResponse.value = result.message
                requestCompleted.value = if (result.status == "successful") 200 else 0
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                OnErrorHandler(this@ForgotPasswordViewModel, context, 4).invoke(e)
            }
        }
    }

    /** A failed request (0: no answer) with the general error text. */
    fun onResetPasswordFailed(context: Context) {
        postFailure(context.getString(R.string.internal_error))
    }

    /** Ends the request with a failure the screen shows. */
    fun postFailure(message: String) {
        errorResponse.value = message
        requestCompleted.value = 0
    }
}
