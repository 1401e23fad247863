/*
 * Runs a password-reset screen where the user requests an SMS code for a phone number and then
 * submits that code with a new password. Each button's clicks are throttled, moved to the main
 * thread and validated in a map step that shows any error and yields a Boolean. The subscriber
 * calls sms() or forgetPassword() only on true. Those calls pass the field values to the lazily
 * built view model. The activity observes that view model's two LiveData streams to start a resend
 * countdown or to react to the reset result.
 */
package com.melvitia.smartyc.gz.login.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.corelib.ext.successToast
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.bean.ForgetResult
import com.melvitia.smartyc.gz.login.model.ForgetPasswordViewModel
import com.melvitia.smartyc.gz.login.repository.ForgetPasswordRepository
import com.melvitia.smartyc.gz.login.repository.IForgetPasswordRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_forget_password.*

import java.util.concurrent.TimeUnit

class ForgetPasswordActivity : BaseActivity() {

    companion object {
        val TITLE = "TITLE"
    }

    /**
     * Optional screen title read from the TITLE intent extra.
     */
    var titleName: String? = null
    /**
     * Holds the running countdown so its own tick can cancel it once it reaches the end.
     */
    private var smsDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        // A missing or empty extra falls back to the default forget-password title string.
        titleName = intent?.extras?.getString(TITLE)
        if (TextUtils.isEmpty(titleName))
            title = getString(R.string.forget_password)
        else
            title = titleName

        // throttleFirst keeps the first click and drops any more within one second. It emits on
        // RxJava's computation scheduler, so observeOn is needed before the map touches views or
        // opens dialogs.
        val subGetVerification = RxView.clicks(get_verification_code_text_view).throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                when {
                    phone_number_edit_view.text.isNullOrEmpty() -> {
                        errorDialog(R.string.input_phone_number_please, this)
                        false
                    }
                    else -> true
                }
            }
            .subscribe { if (it) sms() }
        subGetVerification.addToCompositeDisposable()

        val subPassword = RxView.clicks(confirm_button).throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // Checks run in order and stop at the first failure, so only one error shows per
                // click.
                when {
                    phone_number_edit_view.text.isNullOrEmpty() -> {
                        errorDialog(R.string.input_phone_number_please, this)
                        false
                    }
                    verification_code_edit_view.text.isNullOrEmpty() -> {
                        errorDialog(R.string.input_verification_code_please, this)
                        false
                    }
                    password_edit_view.text.isNullOrEmpty() -> {
                        errorDialog(R.string.input_password_please, this)
                        false
                    }
                    // For a password of 5 or 17 characters the inline tip is shown. For 8
                    // characters checkInputPwdLegality hides it and the next check runs.
                    !checkInputPwdLegality() -> {
                        tv_error_tips.visibility = View.VISIBLE
                        false
                    }
                    // Compares the text of both password fields, so both entries must match
                    // exactly.
                    password_edit_view.text.toString() != password_edit_view_2.text.toString() -> {
                        errorDialog(R.string.input_password_not_disaccord, this)
                        false;
                    }
                    else -> true
                }
            }
            .subscribe { if (it) forgetPassword() }
        subPassword.addToCompositeDisposable()

        forgetPasswordViewModel.smsData.observe(this, object : ProgressStatusObserver<Any>() {
            override fun onChanged(t: Any?) {
                successToast(R.string.send_sms_success)
                get_verification_code_text_view.isEnabled = false
                // 60-second countdown before another code can be requested
                smsDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).toMain(Schedulers.newThread())
                    .subscribe {
                        if (it != 60L) {
                            get_verification_code_text_view.text = "${60L - it}s"
                        } else {
                            // Disposing from inside its own subscriber stops further ticks after
                            // the button is re-enabled and its label restored.
                            smsDisposable?.dispose()
                            get_verification_code_text_view.isEnabled = true
                            get_verification_code_text_view.text = "获取"
                        }
                    }
                // smsDisposable was assigned just above, so the non-null assertion holds here. It
                // is registered with the same container the click subscriptions use.
                addToCompositeDisposable(smsDisposable!!)
            }
        })
        forgetPasswordViewModel.forgetPasswordData.observe(this, object : ProgressStatusObserver<ForgetResult>() {
            override fun onChanged(t: ForgetResult?) {
                // Both flags true gives success and closes the screen. A false verifyCodeResult
                // reports a bad code regardless of modifyResult. A null result is reported as a
                // reset failure.
                t?.apply {
                    if (modifyResult && verifyCodeResult) {
                        successToast(R.string.find_password_success)
                        finish()
                    } else if (!verifyCodeResult) {
                        errorDialog(R.string.verify_code_error, this@ForgetPasswordActivity)
                    } else {
                        errorDialog(R.string.find_password_failure, this@ForgetPasswordActivity)
                    }
                } ?: errorDialog(R.string.find_password_failure, this@ForgetPasswordActivity)
            }
        })
    }

    /**
     * Built on first access, which happens in onCreate when the LiveData observers are attached.
     * The factory receives the repository interface class and a new ForgetPasswordRepository
     * instance.
     */
    private val forgetPasswordViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IForgetPasswordRepository::class.java, ForgetPasswordRepository()))
            .get(ForgetPasswordViewModel::class.java)
    }

    /**
     * Accepts 6 to 16 characters inclusive and hides the error tip on success. It leaves the tip
     * unchanged on failure, and the caller then shows it.
     */
    fun checkInputPwdLegality(): Boolean {
        val pwd = password_edit_view.text.toString()
        return if (pwd.length in 6..16) {
            tv_error_tips.visibility = View.GONE
            true
        } else false
    }

    private fun sms() {
        val phone = phone_number_edit_view.text.toString()
        forgetPasswordViewModel.sendSms(phone)
    }

    private fun forgetPassword() {
        val phone = phone_number_edit_view.text.toString()
        val code = verification_code_edit_view.text.toString()
        val password = password_edit_view.text.toString()
        forgetPasswordViewModel.forgetPassword(phone, password, code)
    }

}
