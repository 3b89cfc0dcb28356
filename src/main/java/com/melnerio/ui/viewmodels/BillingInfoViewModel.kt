package com.melnerio.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.billing.SessionHelper
import com.melnerio.model.BillingInfo
import data.PreferencesRepository
import di.AppComponent
import di.AppInjector

/**
 * The billing form's data: the billing info stored so far and the country typed in the form. Its
 * repository comes from the application's component.
 */
class BillingInfoViewModel(application: Application) : AndroidViewModel(application) {

    val repository: PreferencesRepository =
        (AppInjector.get(application) as AppComponent).preferencesProvider.get()

    /** The stored billing info, null until one is saved. */
    val billingData = MutableLiveData<BillingInfo?>(SessionHelper.getBillingInfo(application))

    /** The country name in the form's country input. */
    val selectedCountry = MutableLiveData<String>()
}
