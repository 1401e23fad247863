/*
 * Runs a phone-number registration screen that validates form fields on click, asks a
 * RegisterViewModel to send an SMS code or register, and reacts to its LiveData results. Button
 * clicks arrive as RxBinding streams throttled to one per second, are checked on the main thread,
 * and only passing clicks call sms() or register(). The view model then posts to smsData, which
 * starts a 60-second resend countdown, or to registerData, which finishes the screen or shows an
 * error. smsDisposable is shared between the countdown's start and its own final tick.
 */
package com.melvitia.smartyc.gz.login.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.SERVICE_AGREEMENT
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.corelib.ext.successToast
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.bean.RegisterResult
import com.melvitia.smartyc.gz.login.bean.SmsRequest
import com.melvitia.smartyc.gz.login.model.RegisterViewModel
import com.melvitia.smartyc.gz.login.repository.IRegisterRepository
import com.melvitia.smartyc.gz.login.repository.RegisterRepository
import com.melvitia.smartyc.gz.widget.CleanEdittext
import com.melvitia.smartyc.zw.web.ZwWebViewActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity() {

    /**
     * Built on first access, so the factory pairs IRegisterRepository with a new
     * RegisterRepository only once per activity instance; both observers and both request methods
     * use this same view model.
     */
    private val registerViewModel: RegisterViewModel by lazy {
        ViewModelProviders.of(
                this,
                RepositoryModelFactory(
                        IRegisterRepository::class.java,
                        RegisterRepository()
                )
        ).get(RegisterViewModel::class.java)
    }

    /**
     * Holds the countdown subscription so that its own tick callback can dispose it when the count
     * reaches 60.
     */
    var smsDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        setTitle(R.string.register)
        // throttleFirst lets the first click through and drops any further clicks for one second,
        // so a double tap opens only one web page.
        RxView.clicks(findViewById(R.id.tv_service_agreement)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    val bundle = bundleOf("url_key" to Setting.baseUrl + SERVICE_AGREEMENT)
                    val intent = Intent(this, ZwWebViewActivity::class.java)
                    // bundleOf is treated as possibly returning null, in which case the page opens
                    // with no URL extra.
                    if (bundle != null) {
                        intent.putExtras(bundle)
                    }
                    startActivity(intent)
                }
        // The map step shows the error dialog as a side effect and turns each click into a flag,
        // so the subscriber calls sms() only for a non-empty phone number.
        val codeDisposable: Disposable =
            RxView.clicks(findViewById(R.id.get_verification_code_text_view))
                .throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).map {
                    if (findViewById<CleanEdittext>(R.id.phone_number_edit_view).text.isNullOrEmpty()) {
                        errorDialog(
                                R.string.input_phone_number_please,
                                this@RegisterActivity
                        )
                        false
                    } else {
                        true
                    }
                }.subscribe {
                    if (it) {
                        sms()
                    }
                }
        addToCompositeDisposable(codeDisposable)
        val registerDisposable: Disposable =
            RxView.clicks(findViewById(R.id.register_button))
                .throttleFirst(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).map {
                    // Fields are checked in order: phone, then verification code, then password;
                    // only the first empty one gets a dialog, and register() runs only when all
                    // three have text.
                    when {
                        findViewById<CleanEdittext>(R.id.phone_number_edit_view).text.isNullOrEmpty() -> {
                            errorDialog(
                                    R.string.input_phone_number_please,
                                    this@RegisterActivity
                            )
                            false
                        }
                        findViewById<CleanEdittext>(R.id.verification_code_edit_view).text.isNullOrEmpty() -> {
                            errorDialog(
                                    R.string.input_verification_code_please,
                                    this@RegisterActivity
                            )
                            false
                        }
                        findViewById<CleanEdittext>(R.id.password_edit_view).text.isNullOrEmpty() -> {
                            errorDialog(
                                    R.string.input_password_please,
                                    this@RegisterActivity
                            )
                            false
                        }
                        else -> {
                            true
                        }
                    }
                }.subscribe {
                    if (it) {
                        register()
                    }
                }
        addToCompositeDisposable(registerDisposable)
        registerViewModel.smsData.observe(this,
                object : ProgressStatusObserver<Any>() {
                    override fun onChanged(t: Any?) {
                        successToast(R.string.send_sms_success)
                        // The code button stays disabled until the countdown ends, which blocks
                        // repeat SMS requests.
                        findViewById<TextView>(R.id.get_verification_code_text_view).isEnabled = false
                        // 60 second countdown before the code can be requested again
                        smsDisposable =
                            Observable.interval(0, 1, TimeUnit.SECONDS).toMain(Schedulers.newThread())
                                    .subscribe {
                                        // interval emits 0 at once, then one value per second, so
                                        // the label runs from "60s" at tick 0 to "1s" at tick 59,
                                        // and tick 15 shows "45s"; tick 60 ends the countdown.
                                        if (it != 60L) {
                                            findViewById<TextView>(R.id.get_verification_code_text_view).text =
                                                "${60L - it}s"
                                        } else {
                                            // Disposing here stops the interval, so no tick after
                                            // 60 can overwrite the restored label.
                                            smsDisposable?.dispose()
                                            findViewById<TextView>(R.id.get_verification_code_text_view).isEnabled =
                                                true
                                            findViewById<TextView>(R.id.get_verification_code_text_view).text =
                                                "获取"
                                        }
                                    }
                        // smsDisposable was assigned on the line above, so the non-null assertion
                        // cannot fail here; the countdown is added to the composite along with the
                        // click subscriptions.
                        addToCompositeDisposable(smsDisposable!!)
                    }
                })
        registerViewModel.registerData.observe(this,
                object : ProgressStatusObserver<RegisterResult>() {
                    override fun onChanged(t: RegisterResult?) {
                        if (t != null) {
                            // Success needs both flags true; otherwise a failed verify code takes
                            // precedence over a failed registration, e.g. verifyCodeResult=false
                            // with registerResult=true still shows verify_code_error.
                            if (t.registerResult and t.verifyCodeResult) {
                                successToast(R.string.register_success)
                                finish()
                            } else {
                                errorDialog(
                                        if (!t.verifyCodeResult) R.string.verify_code_error else R.string.register_failure,
                                        this@RegisterActivity
                                )
                            }
                        } else {
                            // A null result is reported as a generic registration failure.
                            errorDialog(
                                    R.string.register_failure,
                                    this@RegisterActivity
                            )
                        }
                    }
                })
    }

    /**
     * Reads the phone field at call time, so the number sent is whatever is typed when the click
     * passes validation.
     */
    private fun sms() {
        val smsRequest = SmsRequest()
        smsRequest.mobile = findViewById<CleanEdittext>(R.id.phone_number_edit_view).text.toString()
        registerViewModel.sms(smsRequest)
    }

    private fun register() {
        val phoneNumber = findViewById<CleanEdittext>(R.id.phone_number_edit_view).text.toString()
        val verificationCode =
            findViewById<CleanEdittext>(R.id.verification_code_edit_view).text.toString()
        val password = findViewById<CleanEdittext>(R.id.password_edit_view).text.toString()
        // The view model takes the password before the verification code, the reverse of how they
        // are read here.
        registerViewModel.register(phoneNumber, password, verificationCode)
    }
}
