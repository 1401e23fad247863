/*
 * Builds the account security screen: each entry row opens another screen, and the logout button
 * runs a logout through the setting view model. Click streams are throttled, switched to the main
 * thread and registered with addToCompositeDisposable. The login state in LoginLiveData decides
 * the row labels, where the verified row leads and whether logout is offered. When the logout
 * observer completes, local login data is cleared before the screen finishes.
 */
package com.melvitia.smartyc.gz.personal.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.personal.model.SettingViewModel
import com.melvitia.smartyc.gz.personal.repository.ISettingRepository
import com.melvitia.smartyc.gz.personal.repository.SettingRepository
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_account_safe.*

import java.util.concurrent.TimeUnit

/**
 * 账号安全页面。
 */
class AccountSafeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_safe)
        title = getString(R.string.account_safe)
        // throttleFirst lets only the first click in each one-second window through, so a double
        // tap 300 ms apart opens ModifyPasswordActivity once.
        val modifyPasswordClick = RxView.clicks(modify_password_text_view).throttleFirst(1,
                TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            startActivity(Intent(this, ModifyPasswordActivity::class.java))
        }
        addToCompositeDisposable(modifyPasswordClick)
        val thirdLoginClick = RxView.clicks(thrid_login_text_view).throttleFirst(1,
                TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            startActivity(Intent(this, ThirdLoginActivity::class.java))
        }
        addToCompositeDisposable(thirdLoginClick)
        val verifiedClick = RxView.clicks(verified_layout).throttleFirst(1,
                TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            // An empty realName is treated as not verified. The user goes to VerifiedActivity with
            // "user_verified_key" set to true; otherwise the existing verification info is shown.
            if (LoginLiveData.realName.isEmpty()) {
                val intent = Intent(this, VerifiedActivity::class.java)
                // bundleOf returns a nullable Bundle, so extras are added only when one is
                // produced.
                bundleOf("user_verified_key" to true)?.let { intent.putExtras(it) }
                startActivity(intent)
            } else {
                startActivity(Intent(this, VerifiedInfoActivity::class.java))
            }
        }
        addToCompositeDisposable(verifiedClick)
        // The label is set only here in onCreate, so it reflects realName at creation time only.
        if (LoginLiveData.realName.isNotEmpty()) {
            verified_text_view.text = "已认证"
        }
        if (LoginLiveData.isLogin) {
            // The observer is attached only when none exists, which keeps a single completion
            // handler on loginOutData.
            if (!settingViewModel.loginOutData.hasObservers()) {
                settingViewModel.loginOutData.observe(this,
                        object : ProgressStatusObserver<Any>() {
                            override fun onComplete() {
                                super.onComplete()
                                cleanLocalData()
                                finish()
                            }

                            // The emitted value is ignored; only completion matters for logout.
                            override fun onChanged(t: Any?) {
                            }
                        })
            }
            addToCompositeDisposable(RxView.clicks(login_out_button).throttleFirst(1,
                    TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                settingViewModel.loginOut()
            })
        } else {
            // A logged-out user has nothing to log out of, so the button is hidden and no click
            // stream is attached.
            login_out_button.gone()
        }

    }

    /**
     * Resets every stored login field to empty and marks the user logged out after posting null to
     * LoginLiveData.
     */
    private fun cleanLocalData() {
        LoginLiveData.postValue(null)
        LoginLiveData.accessToken = ""
        LoginLiveData.account = ""
        LoginLiveData.nickname = ""
        LoginLiveData.headPic = ""
        LoginLiveData.gzid = ""
        LoginLiveData.realName = ""
        LoginLiveData.loginResultJson = ""
        LoginLiveData.isLogin = false
    }

    /**
     * Created on first access through a factory that supplies SettingRepository as the
     * ISettingRepository implementation.
     */
    private val settingViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(ISettingRepository::class.java, SettingRepository())).get(SettingViewModel::class.java)
    }


}
