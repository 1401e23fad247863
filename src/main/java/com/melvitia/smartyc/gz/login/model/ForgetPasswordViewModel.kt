/*
 * Wraps phone, password and code input into request objects for IForgetPasswordRepository, passing
 * each call its own lazily created StatusLiveData so the two calls are observed separately.
 */
package com.melvitia.smartyc.gz.login.model

import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.login.bean.ForgetRequest
import com.melvitia.smartyc.gz.login.bean.ForgetResult
import com.melvitia.smartyc.gz.login.bean.SmsRequest
import com.melvitia.smartyc.gz.login.repository.IForgetPasswordRepository

class ForgetPasswordViewModel(val repository: IForgetPasswordRepository) : RepositoryViewModel<IForgetPasswordRepository>(repository) {

    val smsData by lazy { StatusLiveData<Any>() }

    fun sendSms(phone: String) {
        // Every SMS request sent from here carries the fixed second value "2".
        repository.sendSms(SmsRequest(phone, "2"), smsData)
    }
    val forgetPasswordData by lazy { StatusLiveData<ForgetResult>() }

    fun forgetPassword(phone: String, password: String, verifyCode: String) {
        // ForgetRequest takes verifyCode before password, the reverse of this method's parameter
        // order.
        repository.forgetPassword(ForgetRequest(phone, verifyCode, password), forgetPasswordData)
    }

}
