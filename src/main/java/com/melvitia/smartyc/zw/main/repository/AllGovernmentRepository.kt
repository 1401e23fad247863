/*
 * Fetches a business list for a BusinessRequest and delivers it as a list of Government items to a
 * StatusLiveData. It takes the shared ZwApi service from ApiService's cache, then chains the call
 * through toMain on the IO scheduler and HttpResultHandle.handle(). An RxObserver wrapping the
 * caller's live data subscribes to the result.
 */
package com.melvitia.smartyc.zw.main.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.main.bean.BusinessRequest
import com.melvitia.smartyc.zw.main.bean.Government
import io.reactivex.schedulers.Schedulers

class AllGovernmentRepository  : Repository(), IAllGovernmentRepository{
    override fun getBusinessList(
        businessRequest: BusinessRequest,
        businessData: StatusLiveData<List<Government>>
    ) {
        // Reuse the cached Retrofit service, creating it on first use
        val zwApi = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        zwApi
            .getBusinessList(businessRequest)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(businessData))
    }
}
