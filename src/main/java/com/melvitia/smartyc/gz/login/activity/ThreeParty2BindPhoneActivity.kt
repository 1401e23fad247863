/*
 * Links a third-party login to a phone number and signs the user in. The launching intent supplies
 * the third-party key and type. The user requests an SMS code, which starts a 60-second countdown
 * on the button. The user then submits phone, code, third-party key and type, and the JPush
 * registration ID for verification. On success, the returned user is copied into LoginLiveData and
 * the screen closes. Each LiveData observer is attached on the first request only, so later taps
 * just fire new requests into the same observer.
 */
package com.melvitia.smartyc.gz.login.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.SERVICE_AGREEMENT
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.corelib.ext.successToast
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.bean.SmsRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.SMSverifyRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.SMSverifyResult
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.login.model.RegisterViewModel
import com.melvitia.smartyc.gz.login.model.SMSverifyViewModel
import com.melvitia.smartyc.gz.login.repository.IRegisterRepository
import com.melvitia.smartyc.gz.login.repository.RegisterRepository
import com.melvitia.smartyc.gz.login.repository.SMSverifyRepository
import com.melvitia.smartyc.zw.web.ZwWebViewActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_three_party_2_bind_phone.*

import java.util.concurrent.TimeUnit

class ThreeParty2BindPhoneActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_three_party_2_bind_phone)
        // throttleFirst keeps the first click and drops any others within the next second, so a
        // double tap opens only one agreement page.
        RxView.clicks(tv_service_agreement)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val intent = Intent(this, ZwWebViewActivity::class.java)
                    bundleOf("url_key" to Setting.baseUrl + SERVICE_AGREEMENT)?.let { intent.putExtras(it) }
                    startActivity(intent)
                }
        // Callers must put these extras under the THIRD_KEY and THIRD_TYPE names; if they are
        // absent the fields stay null and are sent as null in the verify request.
        thirdKey = intent.getStringExtra(THIRD_KEY)
        thirdType = intent.getStringExtra(THIRD_TYPE)
        setTitle("绑定手机号码")
        RxView.clicks(tv_getcode)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only emptiness is checked here; the phone is stored in the field before the
                    // request so getVerifyingCode can read it.
                    if (TextUtils.isEmpty(et_bindphone_phone.text.toString())) R.string.input_phone_number_please.errorDialog(this)
                    else {
                        phone = et_bindphone_phone.text.toString()
                        getVerifyingCode()
                    }
                }

        RxView.clicks(tv_bindandlogin)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    bindPhone()
                }

    }

    fun bindPhone() {
        // Both inputs are re-read on every tap, so the number submitted is whatever is in the
        // field now, not necessarily the one the code was sent to.
        phone = et_bindphone_phone.text.toString()
        code = et_bindphone_code.text.toString()

        if (TextUtils.isEmpty(phone)) {
            R.string.input_phone_number_please.errorDialog(this)
            return
        }

        if (TextUtils.isEmpty(code)) {
            R.string.input_verification_code_please.errorDialog(this)
            return
        }

        val request = SMSverifyRequest(phone, code, thirdKey, thirdType, JPushInterface.getRegistrationID(this))
        smsVerifyViewModel.verifySMS(request)
        // The guard keeps a single observer. Without it, each tap would add another anonymous
        // observer, and one result would show several dialogs or run the login copy several times.
        if (!smsVerifyViewModel.data.hasObservers()) smsVerifyViewModel.data
                .observe(this, object : StatusObserver<SMSverifyResult>() {
                    override fun onChanged(t: SMSverifyResult?) {
                        // A missing verification result is treated as success
                        if (t != null && t.verifyCodeResult != false) {
                            // A registResult of 1 keeps the user on this screen with an error. Any
                            // other value, including null, counts as a successful bind.
                            if (t.registResult == 1) R.string.three_login_error.errorDialog(this@ThreeParty2BindPhoneActivity)
                            else {

                                val userInfo = t.user
                                // The whole user object is stored as JSON and posted before the
                                // individual fields are copied. Each field below is only
                                // overwritten when the server sent a non-null value, so earlier
                                // values survive missing fields.
                                LoginLiveData.loginResultJson = Gson().toJson(userInfo)
                                LoginLiveData.postValue(userInfo)
                                LoginLiveData.isLogin = true
                                userInfo?.let { it.accessToken?.let { LoginLiveData.accessToken = it } }
                                userInfo?.let { it.oldToken?.let { LoginLiveData.oldToken = it } }
                                userInfo?.let { it.nickname?.let { LoginLiveData.nickname = it } }
                                userInfo?.let { it.username?.let { LoginLiveData.account = it } }
                                userInfo?.let { it.headPortrait?.let { LoginLiveData.headPic = it } }
                                userInfo?.let { it.userId?.let { LoginLiveData.gzid = it } }
                                // The screen closes only on a successful bind; both error branches
                                // leave it open for another attempt.
                                finish()
                            }
                        } else R.string.verify_code_error.errorDialog(this@ThreeParty2BindPhoneActivity)
                    }
                })


    }


    /**
     * Created lazily on first use, after the activity exists, so the factory binds it to this
     * activity's lifecycle.
     */
    private val registerViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IRegisterRepository::class.java, RegisterRepository()))
                .get(RegisterViewModel::class.java)
    }

    fun getVerifyingCode() {
        val request = SmsRequest().apply {
            mobile = phone
            type = "3"
        }
        registerViewModel.smsNotVerifyPhone(request)
        // Any emitted value, even null, is treated as a sent SMS: the toast shows and the
        // countdown starts.
        if (!registerViewModel.smsData.hasObservers()) registerViewModel.smsData.observe(this, object : ProgressStatusObserver<Any>() {
            override fun onChanged(t: Any?) {
                R.string.send_sms_success.successToast()
                // 60 second countdown before a new code can be requested
                smsDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .toMain(Schedulers.newThread())
                        .subscribe({
                            // interval emits 0, 1, 2 and so on. Tick 0 shows "60s" and tick 59
                            // shows "1s". Tick 60 stops the stream and brings the get-code button
                            // back, so the code button stays hidden for a full 60 seconds.
                            if (it == 60L) {
                                smsDisposable?.dispose()
                                tv_getcode_showtimes.visibility = View.GONE
                                tv_getcode.visibility = View.VISIBLE
                            } else {
                                tv_getcode_showtimes.visibility = View.VISIBLE
                                tv_getcode.visibility = View.GONE
                                tv_getcode_showtimes.text = "${60 - it}s"
                            }
                        })
                // Registers the countdown with the activity's composite disposable so it is
                // tracked with the activity's other subscriptions.
                addToCompositeDisposable(smsDisposable!!)

            }
        })
    }

    var phone: String? = null
    /**
     * Holds only the most recent countdown; each successful SMS response replaces it.
     */
    internal var smsDisposable: Disposable? = null
    var code: String? = null
    var thirdKey: String? = null
    var thirdType: String? = null

    companion object {
        val THIRD_KEY = "thirdKey"
        val THIRD_TYPE = "thirdType"
    }

    private val smsVerifyViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(SMSverifyRepository::class.java, SMSverifyRepository()))
                .get(SMSverifyViewModel::class.java)
    }
}
