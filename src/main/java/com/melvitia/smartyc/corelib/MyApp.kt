/*
 * Application start-up that sets up crash reporting and builds two HTTP clients against the stored
 * base address, one for general API calls and one for file calls. It also registers the app-wide
 * default loading header, refresh footer and empty-list view. Everything is set once in onCreate,
 * before any screen uses these services.
 */
package com.melvitia.smartyc.corelib

import android.view.LayoutInflater
import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.widget.WrapRecyclerView
import com.melvitia.smartyc.corelib.http.CommonHeaderInterceptor
import com.melvitia.smartyc.corelib.http.FileApiService
import com.melvitia.smartyc.corelib.widget.LoadingHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.tencent.bugly.crashreport.CrashReport
import java.net.CookieManager
import java.util.concurrent.TimeUnit
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

open class MyApp : App() {
    override fun onCreate() {
        super.onCreate()
        CrashReport.initCrashReport(applicationContext, "YOUR_BUGLY_APP_ID", true)
        // The general client adds the common header interceptor and a logging interceptor at level
        // NONE, which logs nothing. It waits 30 seconds to connect and one minute to read or
        // write.
        ApiService.init(Setting.baseUrl,
                OkHttpClient.Builder()
                        .addInterceptor(CommonHeaderInterceptor())
                        .addInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                        .cookieJar(JavaNetCookieJar(CookieManager()))
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES))
        // The file client has no header interceptor, and each client gets its own CookieManager,
        // so cookies are not shared between the two.
        FileApiService.init(Setting.baseUrl,
                OkHttpClient.Builder()
                        .cookieJar(JavaNetCookieJar(CookieManager()))
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(1, TimeUnit.MINUTES)
                        .writeTimeout(1, TimeUnit.MINUTES)
        )

        // The header layout is inflated with no parent and not attached; the header wraps it.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator({ context, _ ->
            LoadingHeader( LayoutInflater.from(context).inflate(R.layout.layout_loading, null ,false) )
        })
        SmartRefreshLayout.setDefaultRefreshFooterCreator({ context, _ -> ClassicsFooter(context) })

        WrapRecyclerView.setDefaultEmptyLayoutCreator({ LayoutInflater.from(App.context).inflate(R.layout.layout_empty_view, null ,false) })
    }
}
