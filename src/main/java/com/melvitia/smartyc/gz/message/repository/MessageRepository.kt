/*
 * Implements the message repository over a Retrofit Api: list requests pass through the shared
 * HTTP result handler and post into a StatusLiveData, while read requests are sent with no result
 * handling.
 */
package com.melvitia.smartyc.gz.message.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.bean.PageResult
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.message.bean.Message
import com.melvitia.smartyc.gz.message.bean.ReadMessageRequest

import io.reactivex.schedulers.Schedulers

class MessageRepository : Repository(), IMessageRepository {

    // Api service instance, created once and kept in the shared retrofit service cache
    private val api: Api
        get() = synchronized(ApiService.retrofitServiceCache) {
            // The check and the insert both happen inside the lock on the cache, so two concurrent
            // callers cannot each create and store a service.
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }

    override fun getMessageList(pageNo: Int, readState: String, messageData: StatusLiveData<PageResult<Message>>) {
        // The request is given Schedulers.io() through toMain, passed through HttpResultHandle,
        // and its outcome goes to an RxObserver wrapping messageData.
        api.getMessageList(pageNo, readState)
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(messageData))
    }

    override fun readMessage(readMessageRequest: ReadMessageRequest) {
        // Both subscribe callbacks are empty, so success and error are ignored.
        api.readMessage(readMessageRequest)
                .toMain(Schedulers.io())
                .subscribe({}, {})
    }
}
