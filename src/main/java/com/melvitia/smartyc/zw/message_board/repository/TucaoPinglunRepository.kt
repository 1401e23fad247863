/*
 * Sends a TucaoPinglunRequest through the shared ZwApi service and delivers the resulting Comment
 * into a StatusLiveData the caller supplies. The service lookup and then the request chain run in
 * that order within one call, and the subscription starts the request right away.
 */
package com.melvitia.smartyc.zw.message_board.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.http.YcResult
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.message_board.data.Comment
import com.melvitia.smartyc.zw.message_board.data.TucaoPinglunRequest

import io.reactivex.schedulers.Schedulers

class TucaoPinglunRepository : Repository() {

    fun tucaoPinglun(request: TucaoPinglunRequest, data: StatusLiveData<Comment>) {
        // Reuse the cached ZwApi service, creating and caching it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        // Because data is a StatusLiveData of Comment, the stream coming out of handle() must
        // yield a Comment for RxObserver to pass on.
        api.tucaoPinglun(request)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle()).subscribe(RxObserver(data))
    }

}
