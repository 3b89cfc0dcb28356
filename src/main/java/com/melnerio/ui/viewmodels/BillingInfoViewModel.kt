package com.melnerio.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.billing.SessionHelper
import com.melnerio.model.BillingInfo
import data.PreferencesRepository
import di.AppComponent
import di.AppInjector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The billing form's data: the billing info stored so far and the country typed in the form. Its
 * repository comes from the application's component.
 */
class BillingInfoViewModel(application: Application) : AndroidViewModel(application) {

    val repository: PreferencesRepository =
        (AppInjector.get(application) as AppComponent).preferencesProvider.get()

    init {
        // The form's country and state pickers are its first use of the country tables.
        viewModelScope.launch(Dispatchers.IO) { repository.loadBillingCountries(application) }
    }

    /** The stored billing info, null until one is saved. */
    val billingData = MutableLiveData<BillingInfo?>(SessionHelper.getBillingInfo(application))

    /** The country name in the form's country input. */
    val selectedCountry = MutableLiveData<String>()
}
