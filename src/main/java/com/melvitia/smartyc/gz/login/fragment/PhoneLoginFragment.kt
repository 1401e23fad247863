/*
 * Runs the SMS-code login screen. A shared text watcher reads the phone and code inputs and shows
 * either the active or the inactive login button. A throttled "get code" tap sends an SMS request
 * through the register view model. A throttled login tap saves both inputs into fields; once
 * getCodeTimes reaches 3, it first requires a matching image code drawn on the device. Every view
 * is found by id through `view!!`, so these calls need the fragment's view to exist.
 */
package com.melvitia.smartyc.gz.login.fragment

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.jpush.android.api.JPushInterface

import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.activity.LoginActivity
import com.melvitia.smartyc.gz.login.bean.SmsRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.SMSverifyRequest
import com.melvitia.smartyc.gz.login.model.RegisterViewModel
import com.melvitia.smartyc.gz.login.model.SMSverifyViewModel
import com.melvitia.smartyc.gz.login.repository.IRegisterRepository
import com.melvitia.smartyc.gz.login.repository.RegisterRepository
import com.melvitia.smartyc.gz.login.repository.SMSverifyRepository
import com.melvitia.smartyc.gz.widget.CleanEdittext

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

class PhoneLoginFragment:BaseFragment() {

    /**
     * Set by the text watcher; the login button is active only while both flags are true.
     */
    var checkPhoneNotNull=false
    var checkCodeNotNull=false
     /**
      * When this is 3 or more, a login tap must first pass the image-code check.
      */
     var getCodeTimes=0
    var smsDisposable:Disposable?=null
    override val layoutRes=R.layout.fragmet_phone_login
    /**
     * Replaced by createLocalCode; until then checkLocalCode compares the input against this
     * starting value.
     */
    var localCode="+-*/"
    /**
     * Lazy, so the view model is created on first use with a factory that maps IRegisterRepository
     * to RegisterRepository, scoped to this fragment.
     */
    val registerViewModel:RegisterViewModel by lazy {
        ViewModelProviders.of(this,RepositoryModelFactory(IRegisterRepository::class.java,RegisterRepository()))
                .get(RegisterViewModel::class.java)

    }

    val smsVerifyViewModel: SMSverifyViewModel by lazy {
        ViewModelProviders.of(this,RepositoryModelFactory(SMSverifyRepository::class.java,SMSverifyRepository()))
                .get(SMSverifyViewModel::class.java)
    }

    // Shared by the phone and code inputs to toggle the login button
    val textWatcher: TextWatcher by lazy {
        object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Both inputs are read again on every edit, whichever one changed, so one watcher
                // can serve both fields.
                checkPhoneNotNull=!TextUtils.isEmpty(this@PhoneLoginFragment.view!!.findViewById<CleanEdittext>(R.id.et_phonelogin_phone).text.toString())
                checkCodeNotNull=!TextUtils.isEmpty(this@PhoneLoginFragment.view!!.findViewById<CleanEdittext>(R.id.et_login_code).text.toString())
                changeLoginButtonStatus()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    }

    /**
     * Two separate buttons are swapped by visibility; INVISIBLE keeps each button's space in the
     * layout.
     */
    private fun changeLoginButtonStatus(){
        if(checkPhoneNotNull&&checkCodeNotNull){
            (this@PhoneLoginFragment.view!!.findViewById<TextView>(R.id.login_button)).visibility=View.VISIBLE
            (this@PhoneLoginFragment.view!!.findViewById<TextView>(R.id.login_button_unclick)).visibility=View.INVISIBLE
        }else{
            (this@PhoneLoginFragment.view!!.findViewById<TextView>(R.id.login_button)).visibility=View.INVISIBLE
            (this@PhoneLoginFragment.view!!.findViewById<TextView>(R.id.login_button_unclick)).visibility=View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this@PhoneLoginFragment.view!!.findViewById<CleanEdittext>(R.id.et_phonelogin_phone)
                .addTextChangedListener(textWatcher)
        this@PhoneLoginFragment.view!!.findViewById<CleanEdittext>(R.id.et_login_code)
                .addTextChangedListener(textWatcher)

        this@PhoneLoginFragment.view!!.findViewById<TextView>(R.id.tv_getcode)
                .run {
                    // throttleFirst keeps the first tap and drops any others within one second, so
                    // a double tap sends one SMS request.
                    RxView.clicks(this)
                            .throttleFirst(1,TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe{
                                this@PhoneLoginFragment.getVerifyingCode()
                            }

                }
        //登陆
        this@PhoneLoginFragment.view!!.findViewById<TextView>(R.id.login_button)
                .run {
                    RxView.clicks(this)
                            .throttleFirst(1,TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe{
                                // Saved to fields because login() builds its request from phone
                                // and code.
                                phone=this@PhoneLoginFragment.view!!.findViewById<CleanEdittext>(R.id.et_phonelogin_phone).text.toString()
                                code=this@PhoneLoginFragment.view!!.findViewById<CleanEdittext>(R.id.et_login_code).text.toString()
                                // For example, with getCodeTimes at 3, a matching image code logs
                                // in. A mismatch draws and shows a fresh image code instead, so
                                // every failed try replaces the code.
                                if(getCodeTimes>=3){//弹出验证码验证
                                    if(checkLocalCode()){
                                        login()
                                    }else{
                                        showLocalCode()
                                    }

                                }else{
                                    login()
                                }

                            }

                }


    }

    private fun login() {
        // The two middle fields are sent empty; the push registration id is taken from the hosting
        // activity.
        val request= SMSverifyRequest(phone,code,"","",JPushInterface.getRegistrationID(activity))
        // The activity callback runs right after the request is issued, without waiting for its
        // result.
        smsVerifyViewModel.verifySMS2Login(request)
        (activity as LoginActivity).verifyCodeLoginCallBack()
    }

    fun showLocalCode(){
        createLocalCode()
        // The image-code panel is shown even if no bitmap was produced.
        this@PhoneLoginFragment.view!!.findViewById<LinearLayout>(R.id.ll_login_image_code).visibility=View.VISIBLE
        // The image is set only when createBitmap is non-null.
        createBitmap?.run {
            this@PhoneLoginFragment.view!!.findViewById<ImageView>(R.id.iv_login_image_code).setImageBitmap(this)
        }
    }

    var createBitmap: Bitmap?=null
    private fun createLocalCode(){
        createBitmap=RandomValidationCode.getInstance().createBitmap()
        // The code is read from the same singleton instance right after its bitmap is created.
        localCode= RandomValidationCode.getInstance().code
    }

    private fun checkLocalCode():Boolean{
        // Compared ignoring case, so typing "ab3x" matches a code of "AB3X".
        return localCode.equals(this@PhoneLoginFragment.view!!.findViewById<CleanEdittext>(R.id.et_login_image_code).text.toString(),true)
    }

    var phone=""
    var code=""
    fun getVerifyingCode(){
        val request=SmsRequest()
        // The phone number is read straight from the input, so it may differ from the phone saved
        // at the last login tap.
        request.mobile=this@PhoneLoginFragment.view!!.findViewById<CleanEdittext>(R.id.et_phonelogin_phone).text.toString()
        request.type="4"
        registerViewModel.smsNotVerifyPhone(request)
        (activity as LoginActivity).phoneLoginGetCodeCallBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips disposal when no subscription was stored.
        smsDisposable?.dispose()
    }
}
