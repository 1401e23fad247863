/*
 * Declares the password-reset contract: sending an SMS code and submitting a new password, each
 * reporting its result through the StatusLiveData argument instead of a return value.
 */
package com.melvitia.smartyc.gz.login.repository

import com.lijieandroid.corelib.base.IRepository
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.login.bean.ForgetRequest
import com.melvitia.smartyc.gz.login.bean.ForgetResult
import com.melvitia.smartyc.gz.login.bean.SmsRequest

interface IForgetPasswordRepository : IRepository {
    //发送短信
    fun sendSms(smsRequest: SmsRequest, smsData: StatusLiveData<Any>)

    //忘记密码
    fun forgetPassword(forgetRequest: ForgetRequest,
                       forgetPasswordData: StatusLiveData<ForgetResult>)
}
