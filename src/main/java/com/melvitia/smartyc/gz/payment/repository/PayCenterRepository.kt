/*
 * Implements the pay-center calls by sending each request through the shared Api service and
 * subscribing an RxObserver built over the caller's StatusLiveData. All three methods follow one
 * chain: createApi, the endpoint call, toMain with the io scheduler, and
 * HttpResultHandle.handle(), then subscribe. createApi uses the same cache map and key as the
 * other repositories, so they all reuse the one Api instance that the first caller stores.
 */
package com.melvitia.smartyc.gz.payment.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.payment.bean.PayRequest
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderResult
import com.melvitia.smartyc.gz.payment.bean.WxPayResult
import io.reactivex.schedulers.Schedulers

class PayCenterRepository : Repository(), IPayCenterRepository {

    override fun saveOrder(
        paymentOrderRequest: PaymentOrderRequest,
        orderResultData: StatusLiveData<PaymentOrderResult>
    ) {
        createApi()
            .saveOrder(paymentOrderRequest)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(orderResultData))
    }

    override fun wxPay(orderNumber: String, wxPayData: StatusLiveData<WxPayResult>) {
        createApi()
            .wxPay(PayRequest(orderNumber))
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(wxPayData))
    }

    override fun aliPay(orderNumber: String, alipayData: StatusLiveData<String>) {
        createApi()
            .alipay(PayRequest(orderNumber))
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(alipayData))
    }

    // Returns the cached Api service, creating and caching it on first use
    private fun createApi(): Api = synchronized(ApiService.retrofitServiceCache) {
        // A missing entry, including a stored null, leads to a new Retrofit service that is put
        // under the key. The cast below fails if the entry under this key is not an Api.
        if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
            val service = ApiService.retrofit.create(Api::class.java)
            ApiService.retrofitServiceCache[Api::class.java.name] = service
            service
        } else {
            ApiService.retrofitServiceCache[Api::class.java.name] as Api
        }
    }
}
