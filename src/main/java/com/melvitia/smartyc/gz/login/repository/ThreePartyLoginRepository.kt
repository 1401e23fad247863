/*
 * Sends a three-party login request and hands the outcome to the caller's StatusLiveData. It is a
 * single call, and the repository keeps no state between calls.
 */
package com.melvitia.smartyc.gz.login.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.login.bean.threepartylogin.ThreePartyLoginRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.ThreePartyLoginResult
import io.reactivex.schedulers.Schedulers

class ThreePartyLoginRepository:Repository() {
    fun threePartyLogin(threePartyLoginRequest: ThreePartyLoginRequest,loginData:StatusLiveData<ThreePartyLoginResult>){
        // Returns nothing, so the caller must observe loginData. RxObserver subscribes only after
        // toMain with Schedulers.io() and HttpResultHandle.handle() have been applied.
        ApiService.api<Api>().threePartyLogin(threePartyLoginRequest)
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(loginData))
    }
}
