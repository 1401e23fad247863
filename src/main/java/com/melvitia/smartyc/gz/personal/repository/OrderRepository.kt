/*
 * Fetches orders for the account held in LoginLiveData, either as a list or as one order by
 * number, and posts them to the caller's StatusLiveData. Both methods first take the Api from
 * ApiService.retrofitServiceCache under a lock on the cache, creating and storing it on first use.
 * Each then builds a request carrying LoginLiveData.account, runs it through toMain with the io
 * scheduler and HttpResultHandle.handle(), and subscribes an RxObserver.
 */
package com.melvitia.smartyc.gz.personal.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.personal.bean.Order
import com.melvitia.smartyc.gz.personal.bean.OrderDetailsRequest
import io.reactivex.schedulers.Schedulers

class OrderRepository : Repository(), IOrderRepository {

    override fun getOrderList(orderListData: StatusLiveData<List<Order>>) {
        // Reuse the cached Retrofit service, creating it on first use
        val service = synchronized(ApiService.retrofitServiceCache) {
            // Check and insert happen inside one synchronized block on the shared cache, so
            // concurrent first calls store a single Api; later calls take the cast branch.
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val api: Api = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = api
                api
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        // The query object fills only userId, so the list is selected by the account
        // alone.
        service.getOrderList(
                Order(
                    userId = LoginLiveData.account
                )
            ).toMain(Schedulers.io()
        ).compose(HttpResultHandle.handle()).subscribe(RxObserver(orderListData))
    }

    override fun getOrderDetails(orderNum: String, orderData: StatusLiveData<Order>) {
        // Reuse the cached Retrofit service, creating it on first use
        val service = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val api: Api = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = api
                api
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }

        // OrderDetailsRequest is built positionally with orderNum first and the account second, so
        // reordering its constructor parameters would silently swap the two values.
        service.getOrderDetails(
                OrderDetailsRequest(
                    orderNum,
                    LoginLiveData.account
                )
            ).toMain(Schedulers.io()
        ).compose(HttpResultHandle.handle()).subscribe(RxObserver(orderData))
    }
}
