/*
 * Fetches lazy info over the network and hands it to the caller's StatusLiveData. It reuses the
 * Api instance stored in the shared ApiService.retrofitServiceCache under the Api class name, so
 * it shares that instance with the other repositories here.
 */
package com.melvitia.smartyc.gz.main.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.main.bean.LazyResult
import io.reactivex.schedulers.Schedulers

class LazyRepository : Repository(), ILazyRepository {
    override fun getLazyInfo(lazyData: StatusLiveData<LazyResult>) {
        // Reuse the cached Retrofit service, creating it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        api
            .getLazyInfo()
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(lazyData))
    }
}
