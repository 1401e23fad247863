/*
 * Declares three lookups of payment data, each keyed by one identifier: a mobile number for the
 * mobile and flow calls, and a qq string for getQCoinPaymentData. None of them returns a value;
 * each outcome goes to the StatusLiveData the caller passes in, so callers observe that holder.
 */
package com.melvitia.smartyc.gz.payment.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.payment.bean.FlowPaymentResult
import com.melvitia.smartyc.gz.payment.bean.MobilePaymentResult
import com.melvitia.smartyc.gz.payment.bean.QCoinPaymentResult

interface IPaymentRepository : IRepository {
    fun getMobilePaymentData(
        mobileNumber: String,
        mobilePaymentData: StatusLiveData<MobilePaymentResult>
    )

    fun getFlowPaymentData(
        mobileNumber: String,
        flowPaymentData: StatusLiveData<FlowPaymentResult>
    )

    fun getQCoinPaymentData(
        qq: String,
        qCoinPaymentData: StatusLiveData<QCoinPaymentResult>
    )
}
