/*
 * Fetches the IM token and account id pair through ZwApi's getIMTokenAndAccid, which takes no
 * input, and hands the result to a StatusLiveData. The ZwApi service comes from ApiService's
 * shared cache. The response passes through toMain on the IO scheduler and
 * HttpResultHandle.handle() before an RxObserver wrapping the caller's live data subscribes.
 */
package com.melvitia.smartyc.zw.main.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.zw.http.ZwApi
import com.melvitia.smartyc.zw.main.bean.IMtokenANDaccid
import io.reactivex.schedulers.Schedulers

class IMtokenANDaccidRepository: Repository() {
    fun getIMtokenAndAccid(tokenAndAccidData: StatusLiveData<IMtokenANDaccid>){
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
            .getIMTokenAndAccid()
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(tokenAndAccidData))
    }
}
