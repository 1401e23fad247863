/*
 * Process-wide HTTP setup: init builds one OkHttpClient and one Retrofit, and api() hands out
 * Retrofit service instances cached by interface name. init must run first, because api() reads
 * the lateinit retrofit and throws if it is unset.
 */
package com.lijieandroid.corelib.http

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.CookieManager
import java.util.concurrent.TimeUnit

object ApiService {

    /**
     * One service instance per interface name. Shared across threads, so access is synchronized.
     */
    val retrofitServiceCache = HashMap<String, Any>()

    lateinit var baseUrl: String

    lateinit var retrofit: Retrofit

    lateinit var okHttpClient: OkHttpClient

    /**
     * Must run before anything reads retrofit or okHttpClient. A supplied retrofitBuilder is built
     * as given.
     */
    fun init(
        baseUrl: String,
        okhttpBuilder: OkHttpClient.Builder? = null,
        retrofitBuilder: Retrofit.Builder? = null
    ): ApiService {
        this.baseUrl = baseUrl
        // By default cookies are kept in memory by a java.net CookieManager for the life of the
        // process, connects wait 30 s, and each read or write waits one minute.
        this.okHttpClient = okhttpBuilder?.build() ?: run {
            OkHttpClient.Builder()
                .cookieJar(JavaNetCookieJar(CookieManager()))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .build()
        }
        // The default Retrofit uses baseUrl, sends calls through okHttpClient, returns RxJava 2
        // types and parses bodies with Gson.
        this.retrofit = retrofitBuilder?.build() ?: run {
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        // Returns this so calls can be chained after setup.
        return this
    }

    /**
     * The cached service for the interface T, created on first use.
     */
    inline fun <reified T : Any> api(): T =
        synchronized(retrofitServiceCache) {
            // Keyed by the full class name, so interfaces with the same simple name in different
            // packages get separate instances.
            val key = T::class.java.name
            (retrofitServiceCache[key] ?: run {
                retrofit.create(T::class.java).also {
                    retrofitServiceCache[key] = it
                }
            }) as T
        }
}
