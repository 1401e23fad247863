/*
 * Declares three asynchronous pay-center calls that return nothing. saveOrder sends a
 * PaymentOrderRequest, while wxPay and aliPay each take an order number string.
 */
package com.melvitia.smartyc.gz.payment.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderRequest
import com.melvitia.smartyc.gz.payment.bean.PaymentOrderResult
import com.melvitia.smartyc.gz.payment.bean.WxPayResult

interface IPayCenterRepository : IRepository {

    fun saveOrder(paymentOrderRequest: PaymentOrderRequest, orderResultData: StatusLiveData<PaymentOrderResult>)

    fun wxPay(orderNumber: String, wxPayData: StatusLiveData<WxPayResult>)

    /**
     * Unlike wxPay, this call delivers a plain String.
     */
    fun aliPay(orderNumber: String, alipayData: StatusLiveData<String>)

}
