package com.melnerio.retrofit

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Gives every request the app's request header (SessionHelper's), so that the calls whose
 * InterfaceAPI method takes no header parameter carry it too. A header set by the call is kept.
 */
class InterceptorForHeaders(private val header: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("User-Agent") != null) return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("User-Agent", header).build())
    }
}
