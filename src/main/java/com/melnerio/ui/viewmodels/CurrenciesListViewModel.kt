package com.melnerio.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.login.OnErrorHandler
import com.melnerio.managers.ManageCurrencies
import com.melnerio.model.CurrencyClass
import data.AccountRepository
import di.AppComponent
import di.AppInjector
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import logging.AppLogger
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** The currency picker's list, the device's own currency among it, and the picked one. */
class CurrenciesListViewModel(application: Application) : AndroidViewModel(application) {
    private val component = AppInjector.get(application) as AppComponent
    val manageCurrencies: ManageCurrencies = component.manageCurrenciesProvider.get()
    val repository = AccountRepository(component.retrofitApiProvider.get())
    val logger: AppLogger = component.writeLog()

    val currencies = MutableLiveData<List<CurrencyClass>>()
    val systemCurrency = MutableLiveData<CurrencyClass?>()
    val systemCurrencyAmount = MutableLiveData<String?>()
    val selectedCurrency = MutableLiveData<CurrencyClass?>()

    /**
     * The kept list while it is fresh (prefs currencies/currencies_date), otherwise the server's.
     * A failed request is logged and the kept list, if any, is shown.
     */
    fun getCurrencies(context: Context) {
        viewModelScope.launch {
            val expiry = context.getSharedPreferences("currencies", Context.MODE_PRIVATE).getLong("currencies_date", 0)
            val kept = manageCurrencies.getCurrencies(context)
            if (kept != null && expiry > System.currentTimeMillis()) {
                currencies.value = kept.toList()
                return@launch
            }
            try {
                currencies.value = repository.getCurrencies(context).toList()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                OnErrorHandler(this@CurrenciesListViewModel, context, 3).invoke(e)
                if (kept != null) currencies.value = kept.toList()
            }
        }
    }

    /** The listed currency whose code is the device locale's currency; null when none is. */
    fun getSystemCurrency() {
        val code = try {
            Currency.getInstance(Locale.getDefault()).currencyCode
        } catch (e: IllegalArgumentException) {
            null
        }
        systemCurrency.value = currencies.value?.firstOrNull { it.code == code }
    }

    /** One unit of the device's currency in the locale's format (e.g. "$1.00"); null without one. */
    fun getSystemCurrencyAmount() {
        val currency = systemCurrency.value
        if (currency == null) {
            systemCurrencyAmount.value = null
            return
        }
        val format = NumberFormat.getCurrencyInstance()
        format.currency = Currency.getInstance(currency.code)
        systemCurrencyAmount.value = format.format(1)
    }
}
