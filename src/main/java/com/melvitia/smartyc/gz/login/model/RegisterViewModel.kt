/*
 * Hands SMS and registration requests to IRegisterRepository. sms and smsNotVerifyPhone pass the
 * same smsData and differ only in the extra true flag the latter adds; register uses its own
 * registerData. Each holder is created lazily on first access and then reused.
 */
package com.melvitia.smartyc.gz.login.model

import cn.jpush.android.api.JPushInterface
import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.base.RepositoryViewModel
import com.lijieandroid.corelib.base.StatusLiveData
import com.melvitia.smartyc.gz.login.bean.RegisterRequest
import com.melvitia.smartyc.gz.login.bean.RegisterResult
import com.melvitia.smartyc.gz.login.bean.SmsRequest
import com.melvitia.smartyc.gz.login.repository.IRegisterRepository

class RegisterViewModel(private val registerRepository: IRegisterRepository) : RepositoryViewModel<IRegisterRepository>(registerRepository) {

    val smsData by lazy { StatusLiveData<Any>() }

    fun sms(smsRequest: SmsRequest) {
        registerRepository.sendSms(smsRequest, smsData)
    }

    /**
     * 不校验手机号码是否存在，不存在的手机号码也可以发短信
     */
    fun smsNotVerifyPhone(smsRequest: SmsRequest) {
        registerRepository.sendSms(smsRequest, smsData, true)
    }

    val registerData by lazy { StatusLiveData<RegisterResult>() }

    fun register(phone: String, password: String, verifyCode: String) {
        // The JPush registration ID is read from the application context at call time and is
        // placed in the request between verifyCode and password.
        registerRepository.register(RegisterRequest(phone, verifyCode, JPushInterface.getRegistrationID(App.context), password), registerData)
    }

}
