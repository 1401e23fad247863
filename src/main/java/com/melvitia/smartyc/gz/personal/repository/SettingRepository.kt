/*
 * Logs out by calling the Api's logout endpoint and reporting the outcome to the caller's
 * StatusLiveData<Any>. The Api instance comes from ApiService.retrofitServiceCache, created and
 * stored under a lock on the cache only when absent. The call takes no arguments and passes
 * through toMain with the io scheduler, HttpResultHandle.handle() and an RxObserver.
 */
package com.melvitia.smartyc.gz.personal.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import io.reactivex.schedulers.Schedulers

class SettingRepository : Repository(), ISettingRepository {

    override fun loginOut(loginOutData: StatusLiveData<Any>) {
        // Reuse the cached Retrofit service, creating it on first use
        val service = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val api: Api = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = api
                api
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }

        service.logout().toMain(
            Schedulers.io()
        ).compose(HttpResultHandle.handle()).subscribe(RxObserver(loginOutData))
    }
}
