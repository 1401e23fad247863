/*
 * Starts order saving and WeChat or Alipay payment requests through the repository, handing each
 * call the view model's own status holder for that kind of request. Each holder is created lazily
 * on first access and then reused, so a view that observes it keeps seeing the results of every
 * later call.
 */
package com.melvitia.smartyc.gz.payment.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderResult
import com.melvitia.smartyc.gz.payment.bean.WxPayResult
import com.melvitia.smartyc.gz.payment.repository.IPayCenterRepository

class PayCenterViewModel(private val repository: IPayCenterRepository) : RepositoryViewModel<IPayCenterRepository>(repository) {

    //微信支付结果
    val wxPayData by lazy {
        StatusLiveData<WxPayResult>()
    }

    //支付宝支付结果
    val alipayData by lazy {
        StatusLiveData<String>()
    }

    //保存订单结果
    val saveOrderResultData by lazy {
        StatusLiveData<PaymentOrderResult>()
    }

    /**
     * Exposes the constructor's repository directly, bypassing the status holders.
     */
    fun getRepository() = repository

    fun saveOrder(paymentOrderRequest: PaymentOrderRequest) {
        repository.saveOrder(paymentOrderRequest,saveOrderResultData)
    }

    fun wxPay(orderNumber: String) {
        repository.wxPay(orderNumber,wxPayData)
    }

    fun aliPay(orderNumber: String) {
        repository.aliPay(orderNumber, alipayData)
    }
}
