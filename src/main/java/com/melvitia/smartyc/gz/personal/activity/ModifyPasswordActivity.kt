/*
 * Lets the user change their password. The confirm button's clicks are throttled and mapped to a
 * pass/fail check of the three fields; only a pass sends the request through the view model. The
 * view model's LiveData result decides the outcome. A successful result shows a toast and closes
 * the screen, while a failed or null result shows an error dialog.
 */
package com.melvitia.smartyc.gz.personal.activity

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.corelib.ext.successToast
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.personal.bean.ModifyPasswordResult
import com.melvitia.smartyc.gz.personal.model.ModifyPasswordViewModel
import com.melvitia.smartyc.gz.personal.repository.IModifyPasswordRepository
import com.melvitia.smartyc.gz.personal.repository.ModifyPasswordRepository

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_modify_password.*

import java.util.concurrent.TimeUnit

/**
 * 修改密码Activity。
 */
class ModifyPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        title = getString(R.string.modify_password)
        // Checks run in order: old password present, new password present, then the two new
        // entries match. Each failure shows its own dialog and maps to false.
        val checkObservable = RxView.clicks(confirm_button).throttleFirst(1,
                TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).map {
            // Comparing with `!= false` treats null text the same as empty text, because
            // null?.isEmpty() yields null.
            if ((old_password_text_view.text?.isEmpty() != false)) {
                errorDialog(R.string.input_old_password, activity = this)
                false
            } else {
                if (new_password_text_view.text?.isEmpty() != false) {
                    errorDialog(R.string.input_new_password, activity = this)
                    false
                } else {
                    // Compared as plain strings, so with new "abc1" and confirm "abc2" the
                    // mismatch dialog appears and the click maps to false.
                    if (new_password_text_view.text.toString() == new_password_two_text_view.text.toString()) {
                        true
                    } else {
                        errorDialog(R.string.two_password_not_the_same, activity = this)
                        false
                    }
                }
            }
        }
        // Only a passing check starts the request; a false emission does nothing more.
        val disposable = checkObservable.subscribe { pass ->
            if (pass) {
                modifyPassword()
            }
        }
        addToCompositeDisposable(disposable)
    }

    /**
     * 修改密码。
     */
    private fun modifyPassword() {
        modifyPasswordViewModel.apply {
            // The request starts before the observer is attached, which the first request attaches
            // once; a later one would get the latest value at once.
            modifyPassword(old_password_text_view.text.toString(), new_password_text_view.text.toString())
            if (!modifyPasswordData.hasObservers()) modifyPasswordData.observe(this@ModifyPasswordActivity, object : ProgressStatusObserver<ModifyPasswordResult>(progressText = getString(R.string.modifying_password)) {
                override fun onChanged(t: ModifyPasswordResult?) {
                    // A null result and a false modifyResult both end in the same failure dialog.
                    if (t != null) {
                        if (t.modifyResult) {
                            successToast(R.string.modify_success)
                            finish()
                        } else {
                            errorDialog(R.string.modify_failure, activity = this@ModifyPasswordActivity)
                        }
                    } else {
                        errorDialog(R.string.modify_failure, activity = this@ModifyPasswordActivity)
                    }
                }
            })
        }
    }

    /**
     * Built lazily on first use in modifyPassword, through a factory that supplies
     * ModifyPasswordRepository for IModifyPasswordRepository.
     */
    private val modifyPasswordViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IModifyPasswordRepository::class.java, ModifyPasswordRepository())).get(ModifyPasswordViewModel::class.java)
    }
}
