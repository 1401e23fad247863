/*
 * Loads the Handle items for a status string through ZwApi and reports them through the caller's
 * StatusLiveData. Nothing is returned: the call is subscribed right away, and its result or error
 * reaches callers only through the live data.
 */
package com.melvitia.smartyc.zw.inquiries.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.inquiries.bean.Handle
import io.reactivex.schedulers.Schedulers

class HandleRepository : Repository(), IHandleRepository {
    override fun getHandList(status: String, handleListData: StatusLiveData<List<Handle>>) {
        // Reuse the cached Retrofit service, creating it on first use
        val zwApi = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                // The cast relies on the entry under this key being a ZwApi, which holds when it
                // is created here or in the sibling repositories.
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        zwApi
                .getHandList(status)
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(handleListData))
    }
}
