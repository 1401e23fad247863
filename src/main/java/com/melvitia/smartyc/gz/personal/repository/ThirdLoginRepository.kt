/*
 * Sends a user's third-party account requests to the server: it lists linked accounts, removes one
 * by id and binds one through a login request. Each method gets the shared Api service from
 * ApiService.retrofitServiceCache under a lock and builds the call. It then runs the call through
 * toMain with the IO scheduler and HttpResultHandle.handle(), and subscribes an RxObserver that
 * writes into the StatusLiveData the caller passed in. Nothing is returned, so callers must
 * observe that live data to see the outcome.
 */
package com.melvitia.smartyc.gz.personal.repository

import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.personal.bean.BindingThirdAccountRequest
import com.melvitia.smartyc.gz.personal.bean.RemoveThirdAccountRequest
import com.melvitia.smartyc.gz.personal.bean.ThirdLoginRequest
import com.melvitia.smartyc.gz.personal.bean.ThirdLoginResult

import io.reactivex.schedulers.Schedulers

class ThirdLoginRepository : Repository(), IThirdLoginRepository {

    override fun getThirdAccountList(userName: String, thirdLoginData: StatusLiveData<ThirdLoginResult>) {
        // Reuse the cached Retrofit service, creating it on first use
        val api = synchronized(ApiService.retrofitServiceCache) {
            // The key is the Api interface's class name, which UserInfoRepository uses too, so all
            // of these methods share one service instance.
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                // Whatever is stored under this key is cast to Api, so another type stored under
                // the same name would throw ClassCastException here.
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        // The user name is wrapped in a ThirdLoginRequest, and the result list arrives later in
        // thirdLoginData.
        api.getThirdAccountList(ThirdLoginRequest(userName))
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(thirdLoginData))
    }

    override fun removeThirdAccount(thirdAccountId: Int, anyData: StatusLiveData<Any>) {
        // This is the same locked lookup as above; only the request and the target live data
        // differ.
        val api = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        api.removeThirdAccount(RemoveThirdAccountRequest(thirdAccountId))
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(anyData))
    }

    /**
     * The caller builds the full request, and only a status with an untyped payload is reported
     * back through anyData.
     */
    override fun thirdAuthsByLogin(bindingThirdAccountRequest: BindingThirdAccountRequest, anyData: StatusLiveData<Any>) {
        val api = synchronized(ApiService.retrofitServiceCache) {
            if (ApiService.retrofitServiceCache[Api::class.java.name] == null) {
                val service = ApiService.retrofit.create(Api::class.java)
                ApiService.retrofitServiceCache[Api::class.java.name] = service
                service
            } else {
                ApiService.retrofitServiceCache[Api::class.java.name] as Api
            }
        }
        api.thirdAuthsByLogin(bindingThirdAccountRequest)
                .toMain(Schedulers.io())
                .compose(HttpResultHandle.handle())
                .subscribe(RxObserver(anyData))
    }
}
