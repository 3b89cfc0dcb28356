package com.melnerio.retrofit

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.google.gson.GsonBuilder
import com.melnerio.R
import com.melnerio.model.AuthenticationInfo
import com.melnerio.model.ResultCustomMessages
import com.melnerio.model.ResultCustomerSubscriptions
import com.melnerio.model.ResultGetAllCountryCodes
import com.melnerio.model.ResultGetRatesForNumbers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException

/**
 * Builds InterfaceAPI on the server's base URL: the system property api.base.url when set (the tests
 * set it), otherwise the string resource api_base_url. header is the app's request header.
 */
class RetrofitApi(val header: String) {

    private var api: InterfaceAPI? = null

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(InterceptorForHeaders(header))
            // A failed HTTP status fails the call with the status code as its message: ApiCalls
            // reads "500" from getProvisioning as an expired session.
            .addInterceptor { chain ->
                val response = chain.proceed(chain.request())
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException(response.code.toString())
                }
                response
            }
            .build()
    }

    @Synchronized
    fun getApi(context: Context): InterfaceAPI = api ?: build(context, client).also { api = it }

    /**
     * The API over the mobile data network, the SIM's, when cellular is set and such a network is
     * up; otherwise the default one.
     */
    fun getApiForSim(simId: Int, context: Context, cellular: Boolean): InterfaceAPI {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.allNetworks.firstOrNull {
            cellular && manager.getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        } ?: return getApi(context)
        return build(context, client.newBuilder().socketFactory(network.socketFactory).build())
    }

    private fun build(context: Context, client: OkHttpClient): InterfaceAPI {
        val gson = GsonBuilder()
            .registerTypeAdapter(AuthenticationInfo::class.java, AuthenticateDeserializer())
            .registerTypeAdapter(ResultCustomMessages::class.java, CustomMessagesDeserializer())
            .registerTypeAdapter(ResultCustomerSubscriptions::class.java, CustomerSubscriptionsDeserializer())
            .registerTypeAdapter(ResultGetAllCountryCodes::class.java, GetAllCountryCodesDeserializer())
            .registerTypeAdapter(ResultGetRatesForNumbers::class.java, GetRatesForNumberDeserializer())
            .create()
        return Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: context.getString(R.string.api_base_url))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(InterfaceAPI::class.java)
    }
}
