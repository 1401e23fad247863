/*
 * Account login screen: it tracks whether the phone and password fields hold text, shows either
 * the active login button or an inactive placeholder, and checks the fields again when login is
 * tapped before passing them to the view model. The three click streams (forgot password, login,
 * register) each let through only the first tap per second, and their subscriptions are handed to
 * the base class disposable container. The view model is created only on first use.
 */
package com.melvitia.smartyc.gz.login.fragment

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.activity.ForgetPasswordActivity
import com.melvitia.smartyc.gz.login.activity.LoginActivity
import com.melvitia.smartyc.gz.login.activity.RegisterActivity
import com.melvitia.smartyc.gz.login.model.LoginViewModel
import com.melvitia.smartyc.gz.login.repository.ILoginRepository
import com.melvitia.smartyc.gz.login.repository.LoginRepository

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragmet_account_login.*

class AccountLoginFragment : BaseFragment() {

    override val layoutRes: Int = R.layout.fragmet_account_login

    // Set by textWatcher, together with checkPwdNotNull; the active login button shows only when
    // both are true.
    var checkPhoneNotNull = false

    var checkPwdNotNull = false

    // Built on first access, which is the first login() call; the factory pairs ILoginRepository
    // with a new LoginRepository for this fragment's ViewModel.
    val loginViewModel by lazy {
        ViewModelProviders.of(
            this,
            RepositoryModelFactory(
                ILoginRepository::class.java,
                LoginRepository()
            )
        ).get(
            LoginViewModel::class.java
        )
    }

    val textWatcher: TextWatcher by lazy {
        object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Both fields are re-read on every change, whichever one fired, so one shared
                // watcher keeps both flags current.
                checkPhoneNotNull = !TextUtils.isEmpty(phone_number_edit_view.text.toString())

                checkPwdNotNull = !TextUtils.isEmpty(login_password_edit_view.text.toString())

                changeLoginButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // throttleFirst passes the first tap and drops any others within the next second, so a
        // double tap opens only one screen.
        addToCompositeDisposable(RxView.clicks(forget_password_text_view)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(context, ForgetPasswordActivity::class.java))
            })

        phone_number_edit_view.addTextChangedListener(textWatcher)

        login_password_edit_view.addTextChangedListener(textWatcher)

        addToCompositeDisposable(RxView.clicks(login_button)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                // The password is checked only after the phone passes, so a tap shows at most one
                // dialog: with both fields empty, only the phone prompt appears.
                var check = false
                val phoneNumber = phone_number_edit_view.text
                // The `!= false` comparison treats a null text as empty as well.
                if (phoneNumber?.isEmpty() != false) {
                    activity?.let { host -> R.string.input_phone_number_please.errorDialog(host) }
                } else {
                    check = true
                }

                val password = login_password_edit_view.text
                if (check) {
                    check = false
                    if (password?.isEmpty() != false) {
                        activity?.let { host -> R.string.input_password_please.errorDialog(host) }
                    } else {
                        check = true
                    }
                }
                // Emitting false on failed validation makes the subscriber skip login().
                check
            }
            .subscribe({
                if (it) {
                    login()
                }

            }, { it.printStackTrace() })
        )

        (activity as LoginActivity).accountLoginCallBack()

        addToCompositeDisposable(RxView.clicks(register_now_text_view)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                startActivity(Intent(context, RegisterActivity::class.java))
            })
    }

    // Toggles between two separate views instead of disabling one button; INVISIBLE keeps each
    // view's layout space.
    private fun changeLoginButtonStatus() {
        if (checkPhoneNotNull && checkPwdNotNull) {
            login_button.visibility = View.VISIBLE
            login_button_unclick.visibility = View.INVISIBLE
        } else {
            login_button.visibility = View.INVISIBLE
            login_button_unclick.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Sends the current text of both fields as plain strings.
    private fun login() {
        loginViewModel.login(
            phone_number_edit_view.text.toString(),
            login_password_edit_view.text.toString()
        )
    }
}
