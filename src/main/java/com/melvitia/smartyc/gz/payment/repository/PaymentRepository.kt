/*
 * Implements the mobile, flow and getQCoinPaymentData lookups, each as one Api call passed through
 * toMain with the io scheduler and HttpResultHandle.handle(), then handed to an RxObserver over
 * the caller's StatusLiveData. Only the mobile lookup adds a step: its map fills mobilePaymentList
 * from the message field through getMobilePaymentResult. createApi uses the same cache map and key
 * as the other repositories.
 */
package com.melvitia.smartyc.gz.payment.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.payment.bean.FlowPaymentRequest
import com.melvitia.smartyc.gz.payment.bean.FlowPaymentResult
import com.melvitia.smartyc.gz.payment.bean.MobilePaymentItem
import com.melvitia.smartyc.gz.payment.bean.MobilePaymentRequest
import com.melvitia.smartyc.gz.payment.bean.MobilePaymentResult
import com.melvitia.smartyc.gz.payment.bean.QCoinPaymentRequest
import com.melvitia.smartyc.gz.payment.bean.QCoinPaymentResult
import io.reactivex.schedulers.Schedulers

class PaymentRepository : Repository(), IPaymentRepository {
    override fun getMobilePaymentData(
        mobileNumber: String,
        mobilePaymentData: StatusLiveData<MobilePaymentResult>
    ) {
        // The second argument is fixed at "0" here, while getFlowPaymentData sends "1" in the same
        // position.
        val mobilePaymentRequest = MobilePaymentRequest(mobileNumber, "0")
        createApi()
            .mobilePayment(mobilePaymentRequest)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .map { mobilePaymentResult ->
                mobilePaymentResult.mobilePaymentList = mobilePaymentResult.message?.let { mobileType ->
                    getMobilePaymentResult(mobileType)
                } ?: kotlin.run {
                    arrayListOf<MobilePaymentItem>()
                }
                return@map mobilePaymentResult
            }
            .subscribe(RxObserver(mobilePaymentData))
    }

    /**
     * Chooses the offered amounts by exact string match on the message. Either of the two listed
     * values gives eight amounts, 10.00 through 500.00. Any other value gives seven, which is the
     * same list without 10.00.
     */
    private fun getMobilePaymentResult(mobileType: String): List<MobilePaymentItem> = when (mobileType) {
        "中国电信", "中国移动" -> {
            arrayListOf(
                MobilePaymentItem("10.00"),
                MobilePaymentItem("20.00"),
                MobilePaymentItem("30.00"),
                MobilePaymentItem("50.00"),
                MobilePaymentItem("100.00"),
                MobilePaymentItem("200.00"),
                MobilePaymentItem("300.00"),
                MobilePaymentItem("500.00")
            )
        }
        else -> {
            arrayListOf(
                MobilePaymentItem("20.00"),
                MobilePaymentItem("30.00"),
                MobilePaymentItem("50.00"),
                MobilePaymentItem("100.00"),
                MobilePaymentItem("200.00"),
                MobilePaymentItem("300.00"),
                MobilePaymentItem("500.00")
            )
        }
    }

    override fun getFlowPaymentData(
        mobileNumber: String,
        flowPaymentData: StatusLiveData<FlowPaymentResult>
    ) {
        val flowPaymentRequest = FlowPaymentRequest(mobileNumber, "1")
        createApi()
            .flowPayment(flowPaymentRequest)
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(flowPaymentData))
    }

    override fun getQCoinPaymentData(
        qq: String,
        qCoinPaymentData: StatusLiveData<QCoinPaymentResult>
    ) {
        // The qq string goes straight into a QCoinPaymentRequest, with no fixed second value as
        // the other two requests have.
        createApi()
            .qCoinPayment(QCoinPaymentRequest(qq))
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(qCoinPaymentData))
    }

    // Returns the cached Api service, creating and caching it on first use
    private fun createApi(): Api = synchronized(ApiService.retrofitServiceCache) {
        if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
            // This uses the same key as the other repositories' createApi, so whichever creates
            // the service first stores the instance that all of them reuse.
            val service = ApiService.retrofit.create(Api::class.java)
            ApiService.retrofitServiceCache[Api::class.java.name] = service
            service
        } else {
            ApiService.retrofitServiceCache[Api::class.java.name] as Api
        }
    }
}
