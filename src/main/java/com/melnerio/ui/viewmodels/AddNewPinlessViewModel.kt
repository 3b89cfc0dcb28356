package com.melnerio.ui.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.analytics.GtmUtils
import com.melnerio.R
import com.melnerio.managers.ManageNumbers
import com.melnerio.managers.ManageOfflineCalls
import com.melnerio.model.CountryCodeClass
import com.melnerio.model.ResultAddPinlessNumber
import com.melnerio.retrofit.ApiCalls
import data.PreferencesRepository
import di.AppComponent
import di.AppInjector
import logging.AppLogger

/**
 * State of the add-number screen (AddNewPinless): the typed number's checks, the server request
 * and its outcome. Its helpers come from the application's component.
 */
class AddNewPinlessViewModel(application: Application) : AndroidViewModel(application) {

    private val component = AppInjector.get(application) as AppComponent
    val apiCalls: ApiCalls = component.apiCallsProvider.get()
    val repository: PreferencesRepository = component.preferencesProvider.get()
    val manageNumbers = ManageNumbers()
    val analytics: GtmUtils = component.gtmUtils()
    val logger: AppLogger = component.writeLog()

    /** The country of the typed number, null while none matches. */
    val siteCountryLiveData = MutableLiveData<CountryCodeClass?>()

    /** A message to show under the number; null clears it. */
    val serverError = MutableLiveData<String?>()
    /** false while a request runs, true when it ends. */
    val requestFinished = MutableLiveData<Boolean>()
    val numberValid = MutableLiveData<Boolean>()
    val numberEmpty = MutableLiveData<Boolean>()
    /** true once the server has saved the number. */
    val pinlessAdded = MutableLiveData<Boolean>()

    /** Handles ApiCalls.addPinlessNumber's answer (AddNewPinless.handler, message 1); null is a failed request. */
    fun onAddPinlessResult(result: ResultAddPinlessNumber?) {
        val context = getApplication<Application>()
        requestFinished.value = true
        when {
            result == null -> onSaveNumberFailed(Exception("No answer for addPinlessNumber"))
            result.status == "successful" -> {
                GtmUtils.logEvent(context, "oc_number_saved")
                ManageOfflineCalls.updatePinlessList(result, context)
                pinlessAdded.value = true
            }
            else -> {
                GtmUtils.logEvent(context, "oc_cannot_save_number")
                serverError.value = result.message ?: context.getString(R.string.internal_error)
            }
        }
    }

    fun onSaveNumberFailed(error: Throwable) {
        requestFinished.value = true
        AppLogger.log(getApplication(), AddNewPinlessViewModel::class.java, "addPinlessNumber failed: ${error.message}")
        serverError.value = getApplication<Application>().getString(R.string.internal_error)
    }
}
