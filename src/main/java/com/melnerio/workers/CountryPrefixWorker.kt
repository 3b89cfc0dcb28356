package com.melnerio.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.billing.SessionHelper
import app.login.OnErrorHandler
import com.google.i18n.phonenumbers.PhoneNumberUtil
import di.AppComponent
import di.AppInjector
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger
import java.util.Locale

/**
 * Refreshes the stored country codes from the server's getAllCountryCodes, rewritten as
 * ApiCalls.getAllCountryCodes rewrites them (title-case names, "x_<iso>" flags, the calling code
 * of the phone number metadata). A failed request goes to OnErrorHandler's default kind.
 */
class CountryPrefixWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    val logger = AppLogger()

    override suspend fun doWork(): Result {
        val context = applicationContext
        val component = AppInjector.get(context) as AppComponent
        return try {
            val sandbox = context.getSharedPreferences("api_preferences", Context.MODE_PRIVATE).getBoolean("sandbox", false)
            val api = component.retrofitApiProvider.get().getApi(context)
            val result = withContext(Dispatchers.IO) {
                api.getAllCountryCodes(if (sandbox) "mobile_api_sandbox" else "mobile_api", SessionHelper.getUserAgent(context)).blockingFirst()
            }
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            val countries = result.countryCodes.orEmpty().map { country ->
                country.countryName = SessionHelper.toTitleCase(country.countryName)
                country.searchName = country.localName
                country.flagName = "x_" + country.isoCode!!.lowercase(Locale.ROOT)
                val callingCode = phoneNumberUtil.getCountryCodeForRegion(country.isoCode!!.uppercase(Locale.ROOT))
                if (callingCode != 0) country.prefix = callingCode.toString()
                country
            }
            withContext(Dispatchers.IO) { component.databaseRepositoryProvider.get().saveCountries(countries) }
            // Kept as an expiry time, 24 days from now.
            context.getSharedPreferences("country_prefix", Context.MODE_PRIVATE).edit()
                .putLong("country_prefix_date", System.currentTimeMillis() + 2073600000L).apply()
            Result.success()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            OnErrorHandler(this, context, 7).invoke(e)
            Result.failure()
        }
    }
}
