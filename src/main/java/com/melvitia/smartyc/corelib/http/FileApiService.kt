/*
 * Holds one Retrofit instance for file calls and hands out cached service proxies. init must run
 * before api or before any lateinit field is read, or the access throws. Unless builders are
 * passed, init builds a default OkHttp client with cookies and timeouts, then a Retrofit on top of
 * it.
 */
package com.melvitia.smartyc.corelib.http

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.CookieManager
import java.util.concurrent.TimeUnit

object FileApiService {

    /**
     * Keyed by the service interface's class name, and guarded in api by locking on the map
     * itself.
     */
    val retrofitServiceCache = HashMap<String, Any>()

    lateinit var baseUrl: String

    lateinit var retrofit: Retrofit

    lateinit var okHttpClient: OkHttpClient

    fun init(
        baseUrl: String,
        okhttpBuilder: OkHttpClient.Builder? = null,
        retrofitBuilder: Retrofit.Builder? = null
    ): FileApiService {
        this.baseUrl = baseUrl
        this.okHttpClient = okhttpBuilder?.build() ?: run {
            // 默认OkHttp
            OkHttpClient.Builder()
                .cookieJar( JavaNetCookieJar( CookieManager()))
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(1,TimeUnit.MINUTES)
                .writeTimeout(1,TimeUnit.MINUTES)
                .build()
        }
        // Must follow the client assignment, because the default Retrofit reads okHttpClient. A
        // caller-supplied Retrofit builder is built as given, without this baseUrl or client
        // applied.
        this.retrofit = retrofitBuilder?.build() ?: run {
            // 默认Retrofit
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return this
    }



    inline fun <reified T : Any> api(): T =
        synchronized(retrofitServiceCache) {
            val key = T::class.java.name
            (retrofitServiceCache[key] ?: run {
                retrofit.create(T::class.java).also {
                    retrofitServiceCache[key] = it
                }
            }) as T
        }


}
