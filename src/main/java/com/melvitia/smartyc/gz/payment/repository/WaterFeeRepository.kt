/*
 * Gathers a user's water-fee record and arrears into one result. It issues two Api calls with the
 * same WaterFeeUserRequest and zips their outputs into a WaterFeeData. The combined result reaches
 * the caller's StatusLiveData through an RxObserver.
 */
package com.melvitia.smartyc.gz.payment.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.payment.bean.WaterFeeArrearage
import com.melvitia.smartyc.gz.payment.bean.WaterFeeData
import com.melvitia.smartyc.gz.payment.bean.WaterFeeUserRequest
import com.melvitia.smartyc.gz.payment.bean.WaterFeeUserResult
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class WaterFeeRepository : Repository(), IWaterFeeRepository {

    override fun getWaterFeeData(userId: String, waterFeeData: StatusLiveData<WaterFeeData>) {
        val waterFeeUserRequest = WaterFeeUserRequest(userId)
        // Neither request gets toMain here, because the scheduler is applied once to the zipped
        // stream below.
        val requestWaterFeeUserData = createApi()
            .getWaterFeeUser(waterFeeUserRequest)
            .compose(HttpResultHandle.handle())

        val requestWaterFeeArrearageData = createApi()
            .getWaterFeeArrearage(waterFeeUserRequest)
            .compose(HttpResultHandle.handle())

        // zip waits for one value from each request and pairs them. If either request errors, the
        // combined stream errors and no WaterFeeData is built. If one request completes without a
        // value, nothing is emitted.
        Observable.zip(requestWaterFeeUserData, requestWaterFeeArrearageData,
            BiFunction { waterFeeUser: WaterFeeUserResult, waterFeeArrearage: WaterFeeArrearage ->
                WaterFeeData(
                    waterFeeUser,
                    waterFeeArrearage
                )
            }).toMain(Schedulers.io())
            .subscribe(RxObserver(waterFeeData))
    }

    // Returns the cached Api service, creating and caching it on first use
    private fun createApi(): Api = synchronized(ApiService.retrofitServiceCache) {
        // This uses the same key and cache map as the other repositories' createApi.
        if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
            val service = ApiService.retrofit.create(Api::class.java)
            ApiService.retrofitServiceCache[Api::class.java.name] = service
            service
        } else {
            ApiService.retrofitServiceCache[Api::class.java.name] as Api
        }
    }
}
