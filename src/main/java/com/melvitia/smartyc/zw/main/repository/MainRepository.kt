/*
 * Loads home-screen data for a code by first posting the last stored copy, then refreshing it from
 * the network. Two delegated properties hold the stored JSON: code "gov" uses one and every other
 * code uses the other, and both loaders read and write the same pair. getMainWindowList rewrites
 * windows whose span is 0 before it posts and stores the result. getMainWindowList2 posts and
 * stores the response unchanged. Errors are printed and, when the live data is a StatusLiveData,
 * passed to its onError.
 */
package com.melvitia.smartyc.zw.main.repository

import android.arch.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.main.bean.HomeData
import io.reactivex.schedulers.Schedulers

class MainRepository : Repository(), IMainRepository {
    /**
     * Gson JSON of the last successful non-gov HomeData; an empty string means nothing is stored
     * yet, so the cached post is skipped.
     */
    private var homeDataJson by PropertyBySharedPref(default = "")
    private var govDataJson by PropertyBySharedPref(default = "")

    override fun getMainWindowList(code: String, mainModuleListData: MutableLiveData<HomeData>) {
        var json = if (code == "gov") govDataJson else homeDataJson
        // The stored copy is posted before the request, so observers can receive two values: the
        // cached one, then the fresh one.
        if (json.isNotEmpty()) {
            val data = Gson().fromJson(json, HomeData::class.java)
            data?.let {
                mainModuleListData.postValue(it)
            }
        }
        // Reuse the cached Retrofit service, creating it on first use
        val zwApi = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        zwApi
            .getHomeItem(code)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe({
                // Lay out windows without a span in rows, sizing neighbours by name length
                (it.modules ?: emptyList()).forEach { module ->
                    val windows = module.groups?.window ?: emptyList()
                    (module.groups?.window ?: emptyList()).forEachIndexed { i, window ->
                        if (window.span == 0) {
                            // Full width is 6; the checks below may shrink it so two (3+3) or
                            // three (2+2+2) windows share a row. Null names count as length 0.
                            // Neighbours given a span here are skipped later because their span is
                            // no longer 0.
                            window.span = 6
                            if (i + 1 < windows.size) {
                                // A next name longer than 8 takes a whole row, so both windows
                                // stay at 6.
                                if ((windows[i + 1].name ?: "").length > 8) {
                                    windows[i + 1].span = 6
                                } else {
                                    // Here the next name has length 0–4. Example: lengths 3,3,3
                                    // give spans 2,2,2, and lengths 3,3,10 give 3,3,6. With no
                                    // third window nothing changes, and the next window is laid
                                    // out on its own turn.
                                    if ((windows[i + 1].name ?: "").length !in 5..8) {
                                        if (i + 2 < windows.size) {
                                            if ((windows[i + 2].name ?: "").length > 8) {
                                                // In every branch, a current name of 8 or more
                                                // characters keeps this window at 6.
                                                if ((window.name ?: "").length < 8) {
                                                    window.span = 3
                                                    windows[i + 1].span = 3
                                                    windows[i + 2].span = 6
                                                }
                                            } else {
                                                if ((windows[i + 2].name ?: "").length !in 5..8) {
                                                    if ((window.name ?: "").length < 8) {
                                                        window.span = 2
                                                        windows[i + 1].span = 2
                                                        windows[i + 2].span = 2
                                                    }
                                                } else {
                                                    // A third name of 5–8 moves to the next row, so only
                                                    // the current pair is split 3 and 3.
                                                    if ((window.name ?: "").length < 8) {
                                                        window.span = 3
                                                        windows[i + 1].span = 3
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // The next name has length 5–8, so it pairs with the
                                        // current window; for example, lengths 4 and 6 give spans
                                        // 3 and 3.
                                        if ((window.name ?: "").length < 8) {
                                            window.span = 3
                                            windows[i + 1].span = 3
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The adjusted data is stored, so the next call's cached copy already has its
                // spans. On error, the stored copy stays and the error reaches the status observers.
                mainModuleListData.postValue(it)
                json = Gson().toJson(it)
                if (code == "gov") govDataJson = json
                else homeDataJson = json
            }, { it.printStackTrace(); (mainModuleListData as? StatusLiveData<*>)?.onError(it) })
    }

    /**
     * Same cache-then-network flow without the span layout. A response stored here replaces the
     * shared stored copy, and getMainWindowList posts that copy first on its next call.
     */
    override fun getMainWindowList2(code: String, mainModuleListData: MutableLiveData<HomeData>) {
        var json = if (code == "gov") govDataJson else homeDataJson
        if (json.isNotEmpty()) {
            val data = Gson().fromJson(json, HomeData::class.java)
            data?.let {
                mainModuleListData.postValue(it)
            }
        }
        // Reuse the cached Retrofit service, creating it on first use
        val zwApi = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        zwApi
            .getHomeItem(code)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe({
                // Posted and stored exactly as received, with no span adjustment.
                mainModuleListData.postValue(it)
                json = Gson().toJson(it)
                if (code == "gov") govDataJson = json
                else homeDataJson = json
            }, { it.printStackTrace(); (mainModuleListData as? StatusLiveData<*>)?.onError(it) })
    }
}
