package tasks

import android.content.Context
import app.login.OnErrorHandler
import app.viewmodel.tasks.ViewModelLauncher
import com.melnerio.ui.CreateAccount
import com.melnerio.ui.viewmodels.CreateAccountViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.AppLogger

/**
 * Sends the sign-up list; the answer goes to createAccountResult, a failed request to
 * OnErrorHandler kind 2.
 */
suspend fun createAccountTask(details: List<String?>, model: CreateAccountViewModel, activity: CreateAccount) {
    try {
        val result = model.repository.createAccount(activity, details)
        withContext(Dispatchers.Main) { model.createAccountResult.value = result }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        withContext(Dispatchers.Main) { OnErrorHandler(model, activity, 2).invoke(e) }
    }
}

/**
 * Refreshes the kept currencies once they are out of date (prefs currencies/currencies_date),
 * then hands the kept list to the form (ViewModelLauncher 0).
 */
suspend fun loadDataTask(activity: CreateAccount, model: CreateAccountViewModel) {
    val expiry = activity.getSharedPreferences("currencies", Context.MODE_PRIVATE).getLong("currencies_date", 0)
    if (expiry < System.currentTimeMillis()) {
        try {
            model.repository.getCurrencies(activity)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.log(activity, CreateAccount::class.java, "Error getting currencies: $e")
        }
    }
    ViewModelLauncher(0, model, activity).execute()
}
