/*
 * Sends an Evaluated object through the ZwApi evaluate call and delivers the outcome to the
 * caller's StatusLiveData. The method returns at once: the request is subscribed through an
 * RxObserver, and results arrive later through the live data.
 */
package com.melvitia.smartyc.zw.inquiries.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.inquiries.bean.Evaluated
import io.reactivex.schedulers.Schedulers

class EvaluatedRepository : Repository(), IEvaluatedRepository {

    override fun evaluated(evaluated: Evaluated, evaluatedData: StatusLiveData<Any>) {
        // Reuse the cached Retrofit service, creating it on first use
        val zwApi = synchronized(ApiService.retrofitServiceCache) {
            // The cache key is the ZwApi class name, which the other repositories also use, so one
            // shared instance serves all of them.
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        zwApi
            .evaluate(evaluated)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(evaluatedData))
    }
}
