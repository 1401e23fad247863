/*
 * Sends a FabuTucaoRequest through the shared ZwApi service via fabuTucao. The outcome reaches the
 * caller only through the StatusLiveData passed in, since the method returns nothing.
 */
package com.melvitia.smartyc.zw.message_board.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.message_board.data.FabuTucaoRequest

import io.reactivex.schedulers.Schedulers

class FabuTucaoRepository : Repository() {

    fun fabuTucao(request: FabuTucaoRequest, data: StatusLiveData<Any>) {
        // Reuse the cached ZwApi service, creating and caching it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                // The stored value is cast without a check, so anything other than a ZwApi kept
                // under this key would throw ClassCastException here.
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        // The chain is subscribed immediately, so every call fires a new request. handle() is
        // applied to the stream before RxObserver forwards results into data.
        api.fabuTucao(request).toMain(Schedulers.io())
            .compose(HttpResultHandle.handle()).subscribe(RxObserver(data))
    }

}
