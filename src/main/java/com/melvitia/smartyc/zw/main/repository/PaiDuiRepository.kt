/*
 * Requests lineup information through ZwApi's getPainduiInfo for a LineupRequest and delivers the
 * PaiduiData to the caller's StatusLiveData. The ZwApi service comes from ApiService's shared
 * cache. The call is chained through toMain on the IO scheduler and HttpResultHandle.handle(), and
 * an RxObserver wrapping the live data subscribes to it.
 */
package com.melvitia.smartyc.zw.main.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.main.bean.LineupRequest
import com.melvitia.smartyc.zw.main.bean.PaiduiData
import io.reactivex.schedulers.Schedulers

class PaiDuiRepository : Repository() {
    fun getPaiduiInfo(request: LineupRequest, paiduiData: StatusLiveData<PaiduiData>) {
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
            .getPainduiInfo(request)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(paiduiData))
    }
}
