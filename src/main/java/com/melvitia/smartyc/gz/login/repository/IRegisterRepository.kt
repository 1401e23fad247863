/*
 * Declares the registration contract: an SMS request in two overloads, one taking an
 * isNotVerifyPhone flag, plus registration, with every outcome delivered through the
 * StatusLiveData passed in.
 */
package com.melvitia.smartyc.gz.login.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.login.bean.RegisterRequest
import com.melvitia.smartyc.gz.login.bean.RegisterResult
import com.melvitia.smartyc.gz.login.bean.SmsRequest

interface IRegisterRepository : IRepository {
    fun sendSms(smsRequest: SmsRequest, smsData: StatusLiveData<Any>, isNotVerifyPhone: Boolean)
    fun sendSms(smsRequest: SmsRequest, smsData: StatusLiveData<Any>)
    fun register(registerRequest: RegisterRequest, registerData: StatusLiveData<RegisterResult>)
}
