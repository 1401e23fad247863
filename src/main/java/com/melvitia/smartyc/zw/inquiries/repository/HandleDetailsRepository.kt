/*
 * Fetches the handle details for one business id through ZwApi and posts them to the given
 * StatusLiveData. The request is asynchronous: it goes through toMain with the IO scheduler, then
 * through the HttpResultHandle transformer, and is subscribed by an RxObserver wrapping the live
 * data.
 */
package com.melvitia.smartyc.zw.inquiries.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.inquiries.bean.HandleDetails
import io.reactivex.schedulers.Schedulers

class HandleDetailsRepository : Repository(), IHandleDetailsRepository {
    override fun getHandleDetailsList(businessId: String,handleDetailsData: StatusLiveData<HandleDetails>) {
        // Reuse the cached Retrofit service, creating it on first use
        val zwApi = synchronized(ApiService.retrofitServiceCache) {
            // Checking and storing inside the same synchronized block means concurrent first calls
            // create only one ZwApi.
            if (ApiService.retrofitServiceCache[ZwApi::class.java.name] == null) {
                val service = ApiService.retrofit.create(ZwApi::class.java)
                ApiService.retrofitServiceCache[ZwApi::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[ZwApi::class.java.name] as ZwApi
            }
        }
        zwApi
                .getHandleDetails(businessId)
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(handleDetailsData))
    }

}
