/*
 * Backs the password-reset flow, pushing each outcome into the StatusLiveData passed in rather
 * than returning it. Sending a code chains two requests, a registration check and then the SMS
 * request, into one Rx stream; resetting the password is a single request.
 */
package com.melvitia.smartyc.gz.login.repository

import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.login.bean.ForgetRequest
import com.melvitia.smartyc.gz.login.bean.ForgetResult
import com.melvitia.smartyc.gz.login.bean.SmsRequest
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ForgetPasswordRepository : Repository(), IForgetPasswordRepository {
    //发送短信
    override fun sendSms(smsRequest: SmsRequest, smsData: StatusLiveData<Any>) {
        val rxObservable = ApiService.api<Api>()
                .isNotRegistered(smsRequest)
                .compose(HttpResultHandle.handle())
                .flatMap {
                    // A true result means the phone number is not registered, so the chain ends
                    // with an error carrying the localized message and sendSms is never called;
                    // false switches to the SMS request, whose result becomes the chain's value.
                    if (it.result) {
                        Observable.error<Any>(
                                Exception(App.context.getString(R.string.phone_number_is_not_registered)))
                    } else {
                        ApiService.api<Api>()
                                .sendSms(smsRequest)
                                .compose(HttpResultHandle.handle())
                    }
                }
        rxObservable.toMain(Schedulers.io()).subscribe(RxObserver(smsData))
    }

    //忘记密码
    override fun forgetPassword(forgetRequest: ForgetRequest, forgetPasswordData: StatusLiveData<ForgetResult>) {
        ApiService.api<Api>()
                .forgetPassword(forgetRequest)
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(forgetPasswordData))
    }
}
