/*
 * Loads supplier lists and details from the Api and hands each result stream to RxObserver along
 * with the caller's StatusLiveData. A detail comes either from a direct request on the supplier id
 * or from first listing the suppliers for id and then requesting the first one's detail.
 */
package com.melvitia.smartyc.gz.service.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.http.YcResult
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.service.bean.ServiceRequest
import com.melvitia.smartyc.gz.service.bean.ServiceSupplier
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ServicesSuppliersRepository : Repository(), IServicesSuppliersRepository {


    override fun getServicesSuppliers(id: Int, servicesSuppliersListData: StatusLiveData<List<ServiceSupplier>>) {
        ApiService.api<Api>()
            .getServicesSuppliers(ServiceRequest(id))
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(servicesSuppliersListData))
    }


    /**
     * When isSingleSupplier is true, id is only the key for the list request, and the detail
     * request uses an id taken from the returned list.
     */
    override fun getSupplierDetail(isSingleSupplier: Boolean, id: Int, servicesSuppliersData: StatusLiveData<ServiceSupplier>) {
        if (isSingleSupplier) {
            ApiService.api<Api>()
                .getServicesSuppliers(ServiceRequest(id))
                .compose(HttpResultHandle.handle())
                .map {
                    // After handle() the stream carries the list itself. An empty list maps to 0;
                    // otherwise the first supplier's id is used, so with suppliers 7 and 9 only 7
                    // is requested.
                    if (it.isEmpty())
                        0
                    else
                        it[0].id
                }
                .flatMap {
                    // 0 marks the empty case and ends the stream with a no-data error instead of
                    // making a second request.
                    if (it == 0) {
                        Observable.error<YcResult<ServiceSupplier>>(Exception("暂无数据"))
                    } else {
                        // This detail response is a YcResult again, so handle() is applied a
                        // second time after flatMap.
                        ApiService.api<Api>()
                            .getSupplierDetail(ServiceRequest(it))
                    }
                }
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(servicesSuppliersData))
        } else {
            ApiService.api<Api>()
                .getSupplierDetail(ServiceRequest(id))
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(servicesSuppliersData))
        }
    }

}
