/*
 * Checks an SMS code with the server through two endpoints that take the same request type and
 * yield the same result type. Each call keeps no state in the repository and reports only through
 * the StatusLiveData it is given.
 */
package com.melvitia.smartyc.gz.login.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.login.bean.threepartylogin.SMSverifyRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.SMSverifyResult
import io.reactivex.schedulers.Schedulers

class SMSverifyRepository :Repository() {
    //校验验证码
    fun verifySMS(smsVerifyRequest: SMSverifyRequest,data: StatusLiveData<SMSverifyResult>) {
        // Builds the chain in this order: the verifySMS request, toMain with Schedulers.io(),
        // HttpResultHandle.handle(), then an RxObserver around data.
        ApiService.api<Api>().verifySMS(smsVerifyRequest)
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(data))
    }
    //校验验证码
    fun verifySMS2Login(smsVerifyRequest: SMSverifyRequest,data: StatusLiveData<SMSverifyResult>) {
        // Same chain as verifySMS, but it calls the verifySMS2Login endpoint.
        ApiService.api<Api>().verifySMS2Login(smsVerifyRequest)
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
            .subscribe(RxObserver(data))
    }
}
