/*
 * Requests phone top-up, data top-up and Q coin recharge data through the repository, forwarding
 * each argument with the matching lazily created status holder. Each holder is a single instance
 * per view model, so observers attached before or after a call share one stream for that request
 * kind.
 */
package com.melvitia.smartyc.gz.payment.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.payment.bean.FlowPaymentResult
import com.melvitia.smartyc.gz.payment.bean.MobilePaymentResult
import com.melvitia.smartyc.gz.payment.bean.QCoinPaymentResult
import com.melvitia.smartyc.gz.payment.repository.IPaymentRepository

class PaymentViewModel(private val repository: IPaymentRepository) : RepositoryViewModel<IPaymentRepository>(repository) {

    fun getRepository(): IPaymentRepository {
        return repository
    }

    //手机号码缴费接口
    val mobilePaymentData by lazy {
        StatusLiveData<MobilePaymentResult>()
    }

    fun getMobilePaymentData(mobileNumber: String) {
        repository.getMobilePaymentData(mobileNumber,mobilePaymentData)
    }

    //流量号码缴费接口
    val flowPaymentData by lazy {
        StatusLiveData<FlowPaymentResult>()
    }

    /**
     * Takes a mobile number like the phone top-up call but reports into the separate data top-up
     * holder.
     */
    fun getFlowPaymentData(mobileNumber: String) {
        repository.getFlowPaymentData(mobileNumber,flowPaymentData)
    }

    //Q币充值接口
    val qCoinPaymentData by lazy {
        StatusLiveData<QCoinPaymentResult>()
    }

    fun getQCoinPaymentData(qq: String) {
        repository.getQCoinPaymentData(qq,qCoinPaymentData)
    }
}
