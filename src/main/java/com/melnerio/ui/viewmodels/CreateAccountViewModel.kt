/*
 * Keeps the sign-up form's validation results and request outcome in LiveData that the screen
 * observes. Each error function builds a field's message from string resources, and the matching
 * validate function stores it. The password is the exception: its LiveData holds the four rule
 * flags, while passwordError folds them into a single message. The result, currency and error
 * fields are filled by their callers. The only one set in this file is errorMessage, on a failed
 * request.
 */
package com.melnerio.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.melnerio.R
import com.melnerio.managers.ManageCurrencies
import com.melnerio.model.AuthenticationInfo
import com.melnerio.model.CurrencyClass
import com.melnerio.retrofit.ApiCallsRef
import data.AccountRepository
import di.AppComponent
import di.AppInjector
import logging.AppLogger

/**
 * The sign-up form's state. A field validation holds the field's error text, empty while the field
 * is valid; the password validation holds which of the four password rules are met.
 */
class CreateAccountViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The injector's object must be an AppComponent, or construction throws a ClassCastException.
     */
    private val component = AppInjector.get(application) as AppComponent
    val apiCalls: ApiCallsRef = component.apiCallsRefProvider.get()
    val manageCurrencies: ManageCurrencies = component.manageCurrenciesProvider.get()
    val repository = AccountRepository(component.retrofitApiProvider.get())
    val logger: AppLogger = component.writeLog()

    val firstNameValidation = MutableLiveData<String>()
    val lastNameValidation = MutableLiveData<String>()
    val emailValidation = MutableLiveData<String>()

    /** Length of at least 8, a lower-case letter, an upper-case letter and a digit, in that order. */
    val passwordValidation = MutableLiveData<List<Boolean>>()

    val createAccountResult = MutableLiveData<AuthenticationInfo>()
    val currencies = MutableLiveData<List<CurrencyClass>>()
    val errorMessage = MutableLiveData<String>()

    /**
     * Strings are read from the application context, so the view model needs no activity.
     */
    private fun text(id: Int): String = getApplication<Application>().getString(id)

    /**
     * isBlank treats a name of only spaces as missing.
     */
    fun firstNameError(firstName: String): String = if (firstName.isBlank()) text(R.string.required_first_name) else ""

    fun lastNameError(lastName: String): String = if (lastName.isBlank()) text(R.string.required_last_name) else ""

    fun emailError(email: String): String = when {
        email.isBlank() -> text(R.string.required_email)
        !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches() -> text(R.string.appFalseEmail)
        else -> ""
    }

    /**
     * For example, "abcdefg1" gives [true, true, false, true]: there is no upper-case letter.
     */
    fun passwordRules(password: String): List<Boolean> = listOf(
        password.length >= 8,
        password.any { it.isLowerCase() },
        password.any { it.isUpperCase() },
        password.any { it.isDigit() }
    )

    /**
     * "Abcdefg1" meets all four rules and gives the empty string.
     */
    fun passwordError(password: String): String =
        if (passwordRules(password).all { it }) "" else text(R.string.ca_password_rules_not_met)

    fun validateFirstName(firstName: String) {
        firstNameValidation.value = firstNameError(firstName)
    }

    fun validateLastName(lastName: String) {
        lastNameValidation.value = lastNameError(lastName)
    }

    fun validateEmail(email: String) {
        emailValidation.value = emailError(email)
    }

    fun validatePassword(password: String) {
        // This stores the flags, not passwordError's text, so the screen can mark each rule
        // separately.
        passwordValidation.value = passwordRules(password)
    }

    /** A failed request: the screen shows the general error. */
    fun onCreateAccountFailed() {
        errorMessage.value = text(R.string.internal_error)
    }
}
