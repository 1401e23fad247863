/*
 * The launch screen. It initializes JPush, waits three seconds, then restores any saved login from
 * JSON into LoginLiveData before opening MainActivity and closing itself.
 */
package com.melvitia.smartyc.gz

import android.content.Intent
import android.os.Bundle
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.login.bean.LoginResult
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.main.MainActivity
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 应用启动时展示3秒的页面
 */
class SplashActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash)

    // Debug mode is enabled before init.
    JPushInterface.setDebugMode(true)
    JPushInterface.init(this)

    // toMain is given a new-thread scheduler, so the callback may run on the main thread after the
    // delay.
    val disposable = Observable.timer(3, TimeUnit.SECONDS).toMain(Schedulers.newThread()).subscribe {
      // Empty stored JSON means no saved login, so the app goes straight to the main screen.
      if (LoginLiveData.loginResultJson.isNotEmpty()) {
        try {
          // Malformed JSON throws here and is caught below, leaving isLogin false.
          val loginResult = Gson().fromJson(LoginLiveData.loginResultJson, LoginResult::class.java)
          // Each field is copied only when non-null. A null field leaves the previous
          // LoginLiveData value in place.
          loginResult?.let {
            LoginLiveData.isLogin = true
            LoginLiveData.postValue(it)
            it.accessToken?.let {
              LoginLiveData.accessToken = it
            }
            it.oldToken?.let {
              LoginLiveData.oldToken = it
            }
            it.nickname?.let {
              LoginLiveData.nickname = it
            }
            it.username?.let {
              LoginLiveData.account = it
            }
            it.headPortrait?.let {
              LoginLiveData.headPic = it
            }
            it.userId?.let {
              LoginLiveData.gzid = it
            }
          }
        } catch (e: Exception) {
          LoginLiveData.isLogin = false
        }
      }

      // Reached whether or not restoring the login succeeded.
      startActivity(Intent(this, MainActivity::class.java))
      finish()
    }
    // Registered so the timer can be disposed together with the activity.
    addToCompositeDisposable(disposable)
  }
}
