/*
 * Fetches update info through the shared Retrofit Api service and delivers the outcome into the
 * StatusLiveData it is given, with the request scheduled on the IO scheduler.
 */
package com.melvitia.smartyc.gz.update.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.update.bean.UpdateInfo
import io.reactivex.schedulers.Schedulers

class UpdateReposiyory : Repository(), IUpdateReposiyory {
    override fun update(updateInfoData: StatusLiveData<UpdateInfo>) {
        // Reuse the cached Retrofit service, creating and caching it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            // The lookup and the insert both happen inside the same lock, so two callers here
            // cannot both create and store a service.
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        // The response passes through HttpResultHandle before reaching RxObserver, which receives
        // the same updateInfoData the view model exposes.
        api.update()
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(updateInfoData))
    }
}
