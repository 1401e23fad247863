/*
 * Loads a TucaoMessageList for a TucaoMessageRequest and hands it to the caller through a typed
 * StatusLiveData. The method first resolves the shared ZwApi service from the cache. It then
 * builds the Rx chain with the IO scheduler and the handle() transformer and subscribes right
 * away, so callers watch the LiveData rather than a return value.
 */
package com.melvitia.smartyc.zw.message_board.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.http.YcResult
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.message_board.data.TucaoMessageList
import com.melvitia.smartyc.zw.message_board.data.TucaoMessageRequest

import io.reactivex.schedulers.Schedulers

class TucaoMessageRepository : Repository() {

    fun getTucaoMessageList(
        request: TucaoMessageRequest,
        data: StatusLiveData<TucaoMessageList>
    ) {
        // Reuse the cached ZwApi service, creating and caching it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            // A null lookup is the only case that creates a service. Once it is stored, every
            // later call from these repositories, which all use this same key, gets that instance.
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        api.getTucaoMessageList(request)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle()).subscribe(RxObserver(data))
    }

}
