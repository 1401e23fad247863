/*
 * Sends a DianzanRequest through the shared ZwApi service and reports the outcome into a
 * StatusLiveData the caller supplies. The method returns nothing, so callers observe that LiveData
 * instead.
 */
package com.melvitia.smartyc.zw.message_board.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.message_board.data.DianzanRequest

import io.reactivex.schedulers.Schedulers

class DianzanRepository : Repository() {

    fun dianzan(request: DianzanRequest, data: StatusLiveData<Any>) {
        // Reuse the cached ZwApi service, creating and caching it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            // The check and the store share one lock, so concurrent callers cannot each create and
            // cache a separate ZwApi.
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        // Subscribing here starts the request at once. The handle() transformer is composed into
        // the stream before RxObserver passes results to data.
        api.dianzan(request).toMain(Schedulers.io())
            .compose(HttpResultHandle.handle()).subscribe(RxObserver(data))
    }

}
