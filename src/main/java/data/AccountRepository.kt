package data

import android.content.Context
import app.billing.SessionHelper
import com.google.gson.Gson
import com.melnerio.model.AuthenticationInfo
import com.melnerio.model.CurrencyClass
import com.melnerio.model.RequestGeneral
import com.melnerio.model.ResultForgotPassword
import com.melnerio.model.ResultGenerateOneTimePassword
import com.melnerio.retrofit.RetrofitApi
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * The server calls of the account screens (sign-up, currencies, password reset, one-time
 * password). A failed request throws its error to the caller.
 */
class AccountRepository(private val retrofitApi: RetrofitApi) {

    private fun apiName(context: Context): String {
        val sandbox = context.getSharedPreferences("api_preferences", Context.MODE_PRIVATE).getBoolean("sandbox", false)
        return if (sandbox) "mobile_api_sandbox" else "mobile_api"
    }

    private suspend fun <T : Any> call(observable: Observable<T>): T = withContext(Dispatchers.IO) {
        val result = observable.materialize().blockingFirst()
        result.error?.let { throw it }
        result.value!!
    }

    /**
     * The currencies of the store, kept as ApiCalls.getCurrencies keeps them: prefs
     * currencies/currencies_list, fresh for 12 hours (currencies_date).
     */
    suspend fun getCurrencies(context: Context): Array<CurrencyClass> {
        val currencies = call(retrofitApi.getApi(context).getCurrencies(apiName(context), SessionHelper.getStoreId(context)))
        context.getSharedPreferences("currencies", Context.MODE_PRIVATE).edit()
            .putString("currencies_list", Gson().toJson(currencies))
            .putLong("currencies_date", System.currentTimeMillis() + 43200000L)
            .apply()
        return currencies
    }

    /** Sends the sign-up list that CreateAccount builds; the answer has the shape of a login. */
    suspend fun createAccount(context: Context, details: List<String?>): AuthenticationInfo {
        val request = RequestGeneral("createAccount", details)
        return call(retrofitApi.getApi(context).createAccount(apiName(context), retrofitApi.header, request))
    }

    /** Asks the server to mail a reset link to email. */
    suspend fun resetPassword(context: Context, email: String): ResultForgotPassword =
        call(retrofitApi.getApi(context).resetPassword(apiName(context), SessionHelper.getStoreId(context), email, "1"))

    /** Sends a one-time password to number for the account of email; null without a number. */
    fun generateOneTimePassword(context: Context, email: String?, number: String): Flow<ResultGenerateOneTimePassword?>? {
        if (number.isEmpty()) return null
        val request = RequestGeneral("generateOneTimePassword", arrayListOf(number, email))
        return flow { emit(call(retrofitApi.getApi(context).generateOneTimePassword(apiName(context), retrofitApi.header, request))) }
    }
}
