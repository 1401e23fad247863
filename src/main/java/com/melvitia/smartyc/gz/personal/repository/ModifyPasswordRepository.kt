/*
 * Sends a password change request through the shared Retrofit Api service and routes the reply to
 * the caller's StatusLiveData. The service comes from ApiService.retrofitServiceCache, created and
 * stored only when absent. The call then runs through toMain with the io scheduler,
 * HttpResultHandle.handle() and an RxObserver.
 */
package com.melvitia.smartyc.gz.personal.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.personal.bean.ModifyPasswordRequest
import com.melvitia.smartyc.gz.personal.bean.ModifyPasswordResult
import io.reactivex.schedulers.Schedulers

class ModifyPasswordRepository : Repository(), IModifyPasswordRepository {

    override fun modifyPassword(
        modifyPasswordRequest: ModifyPasswordRequest,
        modifyPasswordData: StatusLiveData<ModifyPasswordResult>
    ) {
        // Reuse the cached Retrofit service, creating it on first use
        val service = synchronized(ApiService.retrofitServiceCache) {
            // The cache is keyed by the Api class name; lookup and insert share one lock on the
            // cache, so two concurrent first calls cannot both create and store an Api.
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val api: Api = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = api
                api
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        service.modifyPassword(modifyPasswordRequest).toMain(
            Schedulers.io()
        ).compose(HttpResultHandle.handle()).subscribe(RxObserver(modifyPasswordData))
    }
}
