/*
 * Shows which of three social accounts (WeChat, QQ, Weibo) are linked to the logged-in account and
 * lets the user link or unlink each one. The view model's account list drives the rows. Each
 * result resets all rows to unbound, then tags each matching row with its ThirdLogin entry and
 * marks it bound. A click reads that tag: a tagged row opens an unbind confirmation, and an
 * untagged row starts ShareSDK authorization. A completed authorization goes to the view model as
 * a binding request, and each anyData update reloads the list.
 */
package com.melvitia.smartyc.gz.personal.activity

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat

import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.widget.CommonDialog
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.bean.threepartylogin.ThridMesssage
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.personal.bean.BindingThirdAccountRequest
import com.melvitia.smartyc.gz.personal.bean.ThirdLogin
import com.melvitia.smartyc.gz.personal.bean.ThirdLoginResult
import com.melvitia.smartyc.gz.personal.model.ThirdLoginViewModel
import com.melvitia.smartyc.gz.personal.repository.IThirdLoginRepository
import com.melvitia.smartyc.gz.personal.repository.ThirdLoginRepository

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

class ThirdLoginActivity : BaseActivity() {
    /**
     * Built lazily, so the first access happens inside onCreate once the activity exists. The
     * factory supplies ThirdLoginRepository as the IThirdLoginRepository the view model needs.
     */
    private val thirdLoginViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IThirdLoginRepository::class.java, ThirdLoginRepository())).get(ThirdLoginViewModel::class.java)
    }
    /**
     * Shared by all three login methods, which hand it to ShareSDK. It must be assigned before any
     * of them runs.
     */
    private lateinit var platformActionListener: PlatformActionListener
    /**
     * Set by each login method just before authorize() and read later in onComplete, so the
     * binding request carries the type of the most recently started login. It is empty until the
     * first login.
     */
    private var thirdType = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_login)
        title = "三方登录"
        init()
        // Subscribing to clicks before the listener is assigned works because click events are
        // only delivered after onCreate returns.
        onClick()
        platformActionListener = object : PlatformActionListener {
            override fun onComplete(platform: cn.sharesdk.framework.Platform?, action: Int, res: HashMap<String, Any>?) {
                // The callback may arrive off the main thread, so the request is built and sent on
                // the UI thread. A null platform sends nothing.
                runOnUiThread {
                    platform ?: return@runOnUiThread
                    // Gender, icon and name from the platform's stored profile are serialized to
                    // JSON and sent as the request's third field, next to the platform user id,
                    // thirdType and the logged-in account.
                    val thirdMessage = ThridMesssage(platform.db.userGender, platform.db.userIcon, platform.db.userName)
                    thirdLoginViewModel.thirdAuthsByLogin(BindingThirdAccountRequest(platform.db.userId, thirdType,
                            Gson().toJson(thirdMessage), LoginLiveData.account))
                }
            }

            // Errors and cancellations only hide the progress bar; no request is sent.
            override fun onError(platform: cn.sharesdk.framework.Platform?, action: Int, throwable: Throwable?) {
                hideProgressBar()
            }

            override fun onCancel(platform: cn.sharesdk.framework.Platform?, action: Int) {
                hideProgressBar()
            }
        }
        thirdLoginViewModel.thirdLoginData.observe(this, object : ProgressStatusObserver<ThirdLoginResult>() {
            override fun onChanged(thirdLoginResult: ThirdLoginResult?) {
                // A null result or null accountList leaves the rows as they are. Otherwise init()
                // clears all rows first, so an account missing from the new list shows as unbound.
                thirdLoginResult?.accountList?.let {
                    init()
                    for (thirdLogin in it) {
                        // Entries with a null thirdType are skipped, and types other than "wx",
                        // "wb" and "qq" are ignored. For example, the list [{thirdType: "qq", id:
                        // 5}] tags only the QQ row, and the WeChat and Weibo rows stay unbound.
                        when (thirdLogin.thirdType ?: continue) {
                            "wx" -> {
                                // onClick reads this tag to choose between unbinding and logging
                                // in.
                                findViewById<LinearLayout>(R.id.weixin_login_layout).tag = thirdLogin
                                findViewById<TextView>(R.id.weixin_login_status_text_view).text = "已绑定"
                                findViewById<TextView>(R.id.weixin_login_status_text_view).setTextColor(ResourcesCompat.getColor(resources, R.color.colorBlack, null))
                            }
                            "wb" -> {
                                findViewById<LinearLayout>(R.id.weibo_login_layout).tag = thirdLogin
                                findViewById<TextView>(R.id.weibo_login_status_text_view).text = "已绑定"
                                findViewById<TextView>(R.id.weibo_login_status_text_view).setTextColor(ResourcesCompat.getColor(resources, R.color.colorBlack, null))
                            }
                            "qq" -> {
                                findViewById<LinearLayout>(R.id.qq_login_layout).tag = thirdLogin
                                findViewById<TextView>(R.id.qq_login_status_text_view).text = "已绑定"
                                findViewById<TextView>(R.id.qq_login_status_text_view).setTextColor(ResourcesCompat.getColor(resources, R.color.colorBlack, null))
                            }
                        }
                    }
                }
            }
        })
        // Initial load of the bound accounts for the current account.
        thirdLoginViewModel.getThirdAccountList(LoginLiveData.account)
        thirdLoginViewModel.anyData.observe(this, object : ProgressStatusObserver<Any>() {
            // Both completion and each emitted value reload the list, so the rows reflect the
            // result of a bind or unbind.
            override fun onComplete() {
                super.onComplete()
                thirdLoginViewModel.getThirdAccountList(LoginLiveData.account)
            }

            override fun onChanged(any: Any?) {
                thirdLoginViewModel.getThirdAccountList(LoginLiveData.account)
            }
        })
    }

    @SuppressLint("ResourceType", "WrongViewCast")
    private fun init() {
        findViewById<LinearLayout>(R.id.weixin_login_layout).tag = null
        findViewById<TextView>(R.id.weixin_login_status_text_view).text = "未绑定"
        findViewById<TextView>(R.id.weixin_login_status_text_view).setTextColor(ResourcesCompat.getColor(resources, R.color.colorTextGray, null))
        findViewById<LinearLayout>(R.id.qq_login_layout).tag = null
        findViewById<TextView>(R.id.qq_login_status_text_view).text = "未绑定"
        findViewById<TextView>(R.id.qq_login_status_text_view).setTextColor(ResourcesCompat.getColor(resources, R.color.colorTextGray, null))
        findViewById<LinearLayout>(R.id.weibo_login_layout).tag = null
        findViewById<TextView>(R.id.weibo_login_status_text_view).text = "未绑定"
        findViewById<TextView>(R.id.weibo_login_status_text_view).setTextColor(ResourcesCompat.getColor(resources, R.color.colorTextGray, null))
    }


    // A bound account (tagged with its ThirdLogin) is unbound on click; otherwise the platform login starts.
    @SuppressLint("CheckResult", "ResourceType")
    private fun onClick() {
        // throttleFirst drops clicks within one second of the last accepted click, so a quick
        // double tap opens one dialog or starts one authorization.
        RxView.clicks(findViewById<LinearLayout>(R.id.weixin_login_layout)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    // The id is null when the row has no tag or the tag's id is null; both cases
                    // take the login path.
                    val id = findViewById<LinearLayout>(R.id.weixin_login_layout).tag?.let {
                        (it as ThirdLogin).id
                    }
                    if (id != null) {
                        removeThirdAccount(id)
                    } else {
                        weixinLogin()
                    }
                }
        RxView.clicks(findViewById<LinearLayout>(R.id.qq_login_layout)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    val id = findViewById<LinearLayout>(R.id.qq_login_layout).tag?.let {
                        (it as ThirdLogin).id
                    }
                    if (id != null) {
                        removeThirdAccount(id)
                    } else {
                        qqLogin()
                    }
                }
        RxView.clicks(findViewById<LinearLayout>(R.id.weibo_login_layout)).throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    val id = findViewById<LinearLayout>(R.id.weibo_login_layout).tag?.let {
                        (it as ThirdLogin).id
                    }
                    if (id != null) {
                        removeThirdAccount(id)
                    } else {
                        xinlangLogin()
                    }
                }
    }

    private fun removeThirdAccount(thirdAccountId:Int){
        // The unbind request goes out only on confirm; cancel just closes the dialog.
        CommonDialog(CommonDialog.Type.COMMON,this).setTitle("解绑确认")
                .setContent("解绑后将不能进行三方登录，请确认是否进行解绑？")
                .setConfirm("确认"){
                    thirdLoginViewModel.removeThirdAccount(thirdAccountId)
                }.setCancel("取消"){
                }.show()
    }

    private fun qqLogin() {
        // Recorded before authorize() so the later onComplete labels the request as QQ.
        thirdType = "qq"
        val qq = ShareSDK.getPlatform(QQ.NAME)
        qq.setPlatformActionListener(platformActionListener)
        qq.SSOSetting(false)
        qq.authorize()
        // The progress bar is shown here; onError and onCancel hide it.
        showProgressBar()
    }

    private fun weixinLogin() {
        thirdType = "wx"
        val wechat = ShareSDK.getPlatform(Wechat.NAME)
        wechat.setPlatformActionListener(platformActionListener)
        wechat.SSOSetting(true)
        // The value read here is not used; authorization starts on the next line regardless.
        wechat.isAuthValid
        wechat.authorize()
        showProgressBar()
    }

    private fun xinlangLogin() {
        // "wb" matches the case the account-list observer uses for the Weibo row.
        thirdType = "wb"
        val xinlang = ShareSDK.getPlatform(SinaWeibo.NAME)
        xinlang.setPlatformActionListener(platformActionListener)
        xinlang.SSOSetting(false)
        xinlang.authorize()
        showProgressBar()
    }
}
