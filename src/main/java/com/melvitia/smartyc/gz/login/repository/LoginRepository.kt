/*
 * Performs login against the API and, on success, copies the returned user data into the shared
 * LoginLiveData so other screens see the logged-in state. The caller's loginData still gets the
 * result through RxObserver, and the shared copy is written after it.
 */
package com.melvitia.smartyc.gz.login.repository

import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.base.Repository
import com.lijieandroid.corelib.base.StatusLiveData
import com.lijieandroid.corelib.http.ApiService
import com.lijieandroid.corelib.http.HttpResultHandle
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.gz.http.Api
import com.melvitia.smartyc.gz.login.bean.LoginRequest
import com.melvitia.smartyc.gz.login.bean.LoginResult
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import io.reactivex.schedulers.Schedulers

class LoginRepository : Repository(), ILoginRepository {
    //登录
    override fun login(phone: String, password: String,
                       loginData: StatusLiveData<LoginResult>) {
        // The JPush registration ID of this device is sent with the phone and password in the
        // request.
        ApiService.api<Api>()
            .userLogin(LoginRequest(phone, password, JPushInterface.getRegistrationID(App.context)))
            .toMain(Schedulers.io())
            .compose(HttpResultHandle.handle())
            .subscribe(object : RxObserver<LoginResult>(loginData) {
                override fun onNext(t: LoginResult) {
                    super.onNext(t)
                    // The whole result is kept as JSON as well as posted. Each field below is
                    // copied only when non-null, so a null field leaves the value LoginLiveData
                    // already held; for example a null nickname keeps the previous nickname.
                    LoginLiveData.loginResultJson = Gson().toJson(t)
                    LoginLiveData.postValue(t)
                    LoginLiveData.isLogin = true
                    t.realName?.apply {
                        LoginLiveData.realName = this
                    }
                    t.accessToken?.apply {
                        LoginLiveData.accessToken = this
                    }
                    t.oldToken?.apply {
                        LoginLiveData.oldToken = this
                    }
                    t.nickname?.apply {
                        LoginLiveData.nickname = this
                    }
                    t.username?.apply {
                        LoginLiveData.account = this
                    }
                    t.headPortrait?.apply {
                        LoginLiveData.headPic = this
                    }
                    t.userId?.apply {
                        LoginLiveData.gzid = this
                    }
                }
            })
    }
}
