/*
 * Adds a stored token header and a JSON content type to each OkHttp request, logs the URL and
 * forwards it.
 */
package com.melvitia.smartyc.corelib.http

import android.util.Log
import com.lijieandroid.corelib.os.PropertyBySharedPref
import okhttp3.Interceptor
import okhttp3.Response

class CommonHeaderInterceptor : Interceptor {

    private val accessToken by PropertyBySharedPref<String>(default = "")

    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // addHeader appends rather than replaces, so a request that already carries either header
        // ends up with two values.
        val requestBuilder = original.newBuilder()
            .addHeader("token", accessToken)
            .addHeader("Content-Type", "application/json;charset=UTF-8")

        val request = requestBuilder.build()
        Log.d("http", request.url().toString())
        return chain.proceed(request)
    }
}
