/*
 * Runs the registration requests and reports each outcome into the StatusLiveData the caller
 * passes in. Sending an SMS takes two chained requests: isNotRegistered runs first, and flatMap
 * moves on to sendSms only when that check allows it. Otherwise the chain ends in an error
 * carrying the phone_number_is_registered text.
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
import com.melvitia.smartyc.gz.login.bean.RegisterRequest
import com.melvitia.smartyc.gz.login.bean.RegisterResult
import com.melvitia.smartyc.gz.login.bean.SmsRequest
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class RegisterRepository : Repository(), IRegisterRepository {
    override fun sendSms(smsRequest: SmsRequest, smsData: StatusLiveData<Any>) {
        ApiService.api<Api>().isNotRegistered(smsRequest)
            .compose(HttpResultHandle.handle())
            .flatMap {
                // A true result sends the code. For example, a false result takes the else branch,
                // so sendSms is never requested and smsData receives that error instead.
                if (it.result)
                    ApiService.api<Api>().sendSms(smsRequest)
                        .compose(HttpResultHandle.handle())
                else {
                    return@flatMap Observable.error<Any>(Exception(App.context.getString(R.string.phone_number_is_registered)))
                }
            }
            .toMain(Schedulers.io())
            .subscribe(RxObserver(smsData))
    }

    /**
     * isNotVerifyphone:true不验证是否注册过发送短信
     * false:不发送已注册的号码
     */
    override fun sendSms(
        smsRequest: SmsRequest,
        smsData: StatusLiveData<Any>,
        isNotVerifyphone: Boolean
    ) {
        ApiService.api<Api>().isNotRegistered(smsRequest)
            .compose(HttpResultHandle.handle())
            .flatMap {
                // With isNotVerifyphone true, the code is sent whatever result says. The
                // isNotRegistered request still runs first, though, and any error from it ends the
                // chain before sendSms.
                if (it.result||isNotVerifyphone)
                    ApiService.api<Api>().sendSms(smsRequest)
                        .compose(HttpResultHandle.handle())
                else {
                    return@flatMap Observable.error<Any>(Exception(App.context.getString(R.string.phone_number_is_registered)))
                }
            }
            .toMain(Schedulers.io())
            .subscribe(RxObserver(smsData))
    }

    override fun register(
        registerRequest: RegisterRequest,
        registerData: StatusLiveData<RegisterResult>
    ) {
        // No registration check comes before this request. Unlike sendSms, toMain is applied here
        // before HttpResultHandle.handle() rather than after it.
        ApiService.api<Api>().register(registerRequest).toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(registerData))
    }
}
