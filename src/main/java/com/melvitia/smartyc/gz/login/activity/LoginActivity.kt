/*
 * Runs the login screen: one container swaps between a phone-code login fragment and an
 * account-password fragment, and three icons start QQ, WeChat or Weibo authorization through
 * ShareSDK. The activity turns results into a session by observing LiveData owned by the
 * fragments' view models and by its own third-party view model. Every successful path copies the
 * returned user fields into the LoginLiveData singleton, marks it logged in and finishes. The
 * fields thirdType, errorTimes, loginModel and showingFragment hold state shared between the click
 * handlers and those observers.
 */
package com.melvitia.smartyc.gz.login.activity

import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.framework.ShareSDK
import cn.sharesdk.sina.weibo.SinaWeibo
import cn.sharesdk.tencent.qq.QQ
import cn.sharesdk.wechat.friends.Wechat
import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.rx.toMain
import com.lijieandroid.corelib.http.ApiService
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.corelib.ext.successToast
import com.melvitia.smartyc.corelib.http.CommonHeaderInterceptor
import com.melvitia.smartyc.corelib.http.FileApiService
import com.melvitia.smartyc.corelib.widget.CommonDialog
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.bean.LoginResult
import com.melvitia.smartyc.gz.login.bean.threepartylogin.SMSverifyResult
import com.melvitia.smartyc.gz.login.bean.threepartylogin.ThreePartyLoginRequest
import com.melvitia.smartyc.gz.login.bean.threepartylogin.ThreePartyLoginResult
import com.melvitia.smartyc.gz.login.bean.threepartylogin.ThridMesssage
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.login.fragment.AccountLoginFragment
import com.melvitia.smartyc.gz.login.fragment.PhoneLoginFragment
import com.melvitia.smartyc.gz.login.model.ThreePartyLoginViewModel
import com.melvitia.smartyc.gz.login.repository.ThreePartyLoginRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login.*

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import java.net.CookieManager

/**
 * The *CallBack methods attach observers to view models held by the fragments, so those fragments
 * must already be constructed; the lazy properties below construct them on first access.
 */
class LoginActivity : BaseActivity() {

    /**
     * One listener instance is shared by all three platforms; it relies on thirdType having been
     * set by the login method that started the authorization.
     */
    var platformActionListener: PlatformActionListener = object : PlatformActionListener {


        // The platform's local db supplies the id and profile that are sent to the server; the res
        // map is not read.
        override fun onComplete(platform: Platform?, action: Int, res: HashMap<String, Any>?) {
            // Without a platform there is no user id to send, so the progress shown on the icon
            // click is cleared and nothing else happens.
            if (platform == null) {
                hideProgressBar()
                return
            }

            // Gender, icon and name travel as one JSON string inside the request, produced by Gson
            // below.
            val message = ThridMesssage(
                platform.db.userGender,
                platform.db.userIcon,
                platform.db.userName
            )

            val gson = Gson()

            // The JPush registration id is sent with the login so the server can tie this device
            // to the account.
            val request = ThreePartyLoginRequest(
                platform.db.userId,
                thirdType,
                gson.toJson(message),
                JPushInterface.getRegistrationID(this@LoginActivity)
            )

            // ShareSDK reports on its own thread; LiveData observers must be attached on the main one
            runOnUiThread {
            threePartyLoginViewModel?.threePartyLogin(request)
            // The callback runs once per authorization, so earlier observers are removed first;
            // otherwise each login attempt would add another observer and the result would be
            // handled several times.
            threePartyLoginViewModel?.loginData?.removeObservers(this@LoginActivity)
            threePartyLoginViewModel?.loginData?.observe(this@LoginActivity,
                object : ProgressStatusObserver<ThreePartyLoginResult>() {
                    override fun onChanged(result: ThreePartyLoginResult?) {
                        // Only authsResult 1 leads to binding; any other value, including a null
                        // result, takes the success path below with whatever user it carries.
                        if (result?.authsResult == 1) {
                            // No account bound to this third-party id yet: go bind a phone number
                            val bundle = bundleOf(
                                ThreeParty2BindPhoneActivity.THIRD_KEY to platform.db.userId,
                                ThreeParty2BindPhoneActivity.THIRD_TYPE to thirdType
                            )
                            val intent = Intent(this@LoginActivity, ThreeParty2BindPhoneActivity::class.java)
                            bundle?.let { intent.putExtras(it) }
                            startActivity(intent)
                            // Login is left to the binding screen, so this one closes instead of
                            // staying behind it.
                            finish()
                        } else {

                            // The raw JSON copy is stored alongside postValue so the user can be
                            // rebuilt later from the string as well as read from the live value.
                            LoginLiveData.loginResultJson = gson.toJson(result?.user)
                            LoginLiveData.postValue(result?.user)
                            LoginLiveData.isLogin = true
                            result?.user?.realName?.let {
                                LoginLiveData.realName = it
                            }
                            result?.user?.accessToken?.let {
                                LoginLiveData.accessToken = it
                            }
                            result?.user?.oldToken?.let {
                                LoginLiveData.oldToken = it
                            }
                            result?.user?.nickname?.let {
                                LoginLiveData.nickname = it
                            }
                            result?.user?.username?.let {
                                LoginLiveData.account = it
                            }
                            result?.user?.headPortrait?.let {
                                LoginLiveData.headPic = it
                            }
                            result?.user?.userId?.let {
                                LoginLiveData.gzid = it
                            }

                            // Closing is the only signal of success here; no toast is shown on
                            // this path, unlike the account login.
                            finish()
                        }
                    }
                }
            )
            }

        }

        // Cancel and error only clear the progress; thirdType keeps its value until the next icon
        // click.
        override fun onCancel(platform: Platform?, action: Int) {
            Log.d("三方登录回调", "取消：$action")
            hideProgressBar()
        }

        override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
            Log.d("三方登录回调", "error：$action")
            hideProgressBar()
        }

    }

    /**
     * Lazy, so the same fragment instance is reused by every switchFragment call and by the
     * observer methods below.
     */
    val phoneLoginFragment: PhoneLoginFragment by lazy { PhoneLoginFragment() }

    val accountLoginFragment: AccountLoginFragment by lazy { AccountLoginFragment() }
    /**
     * Counts failed account logins for this activity instance; it is never reset, so the recovery
     * dialog keeps appearing on later failures.
     */
    var errorTimes = 0

    /**
     * Text shown on the mode toggle; it names the mode the toggle switches to, not the one
     * currently shown.
     */
    var loginModel: String = "账号登录"

    /**
     * Set to "qq", "wx" or "wb" just before authorize and read back in onComplete and when passed
     * on to the binding screen.
     */
    var thirdType = ""

    /**
     * Built once on first use and then reused; run returns the CommonDialog's dialog, so the
     * property holds the platform Dialog rather than the wrapper.
     */
    val accountLoginErrorDialog: Dialog by lazy {
        CommonDialog(CommonDialog.Type.COMMON, this@LoginActivity)
            .run {


                setTitle("提示")
                setContent("您已多次输入错误密码，您可以立即进行密码找回")
                setConfirm("确认") {
                    // The dialog is dismissed after starting the recovery screen, so it is gone
                    // when the user returns.
                    startActivity(Intent(this@LoginActivity, ForgetPasswordActivity::class.java))
                    this@run.dialog.dismiss()
                }

                setCancel("取消") {
                    this@run.dialog.dismiss()
                }

                dialog
            }
    }

    /**
     * Shown from the account login error handler when the server message starts with
     * "NO_PASSWORD".
     */
    val accountNoPWDDialog: Dialog by lazy {
        CommonDialog(CommonDialog.Type.COMMON, this@LoginActivity)
            .run {


                setTitle("提示")
                setContent("该账号未设置密码，请使用短信验证码登录或者立即设置密码")
                // Moves the user to the phone-code fragment and sets the toggle label so it offers
                // switching back to account login.
                setConfirm("短信登录") {
                    this@run.dialog.dismiss()
                    loginModel = "账号登录"
                    switchFragment(phoneLoginFragment)
                    tv_change_login_mode.text = loginModel
                }

                // Reuses the password recovery screen, passing a title extra so it is presented as
                // setting a first password.
                setCancel("设置密码") {
                    this@run.dialog.dismiss()
                    val bundle = bundleOf(
                        ForgetPasswordActivity.TITLE to "设置密码"
                    )
                    val intent = Intent(this@LoginActivity, ForgetPasswordActivity::class.java)
                    bundle?.let { intent.putExtras(it) }
                    startActivity(intent)

                }

                dialog
            }
    }

    /**
     * Obtained through ViewModelProviders with a factory that supplies the repository, so the same
     * view model is returned for this activity across configuration changes.
     */
    internal val threePartyLoginViewModel: ThreePartyLoginViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(ThreePartyLoginRepository::class.java,
            ThreePartyLoginRepository())
        ).get(ThreePartyLoginViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)


        //QQ登录
        RxView.clicks(iv_qq_login)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // throttleFirst lets only the first tap in each second through, so a quick double
                // tap does not start two authorizations.
                qqLogin()
                showProgressBar()
            }

        //微信登录
        RxView.clicks(iv_weixin_login)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                weixinLogin()
                showProgressBar()
            }

        //新浪登录
        RxView.clicks(iv_xinlang_login)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                xinlangLogin()
                showProgressBar()
            }

        //点击关闭
        val closeDisposable = RxView.clicks(login_close_button)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                finish()
            }
        // Only the close and long-press subscriptions are added to the composite disposable; the
        // others stay subscribed for the view's lifetime.
        addToCompositeDisposable(closeDisposable)
        //长按显示测试环境地址
        val longClickDisposable = RxView.longClicks(login_close_button)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The EditText is placed in the dialog for a custom host; it is read only when the
                // positive button is pressed.
                val editText = EditText(this)
                AlertDialog.Builder(this)
                    .setTitle("环境选择")
                    .setItems(
                        arrayOf(
                            "测试环境http://staging.example/",
                            "正式环境http://production.example/",
                            "当前版本:2018092911"
                        )
                    ) { _, which ->
                        when (which) {
                            // Picking a list item only changes Setting.baseUrl; the clients are
                            // rebuilt in the dismiss listener, which runs for any way the dialog
                            // closes.
                            0 -> Setting.baseUrl = "http://staging.example/"
                            1 -> Setting.baseUrl = "http://production.example/"
                            else -> {
                            }
                        }
                    }
                    .setView(editText)
                    .setPositiveButton(
                        "确认自己输入的ip"
                    ) { dialog, _ ->
                        Setting.baseUrl = "http://${editText.text.toString().removeSuffix("/")}/"
                        dialog.dismiss()
                    }
                    .setOnDismissListener {
                        // Each service cache is cleared before init so no service built for the
                        // old base URL is reused; each client gets a fresh cookie store, so old
                        // cookies are dropped.
                        FileApiService.retrofitServiceCache.clear()
                        FileApiService.init(Setting.baseUrl, OkHttpClient.Builder().cookieJar(JavaNetCookieJar(CookieManager())))
                        ApiService.retrofitServiceCache.clear()
                        ApiService.init(
                            Setting.baseUrl,
                            OkHttpClient.Builder()
                                .addInterceptor(CommonHeaderInterceptor())
                                .addInterceptor(HttpLoggingInterceptor()
                                    .setLevel(HttpLoggingInterceptor.Level.BODY))
                                .cookieJar(JavaNetCookieJar(CookieManager()))
                                .connectTimeout(30, TimeUnit.SECONDS)
                                .readTimeout(1, TimeUnit.MINUTES)
                                .writeTimeout(1, TimeUnit.MINUTES)
                        )
                    }
                    .show()
            }
        addToCompositeDisposable(longClickDisposable)

        // The phone-code fragment is the starting mode, so the toggle label starts at its initial
        // value, which offers account login.
        switchFragment(phoneLoginFragment)
        tv_change_login_mode.text = loginModel
        RxView.clicks(tv_change_login_mode)
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // A null showingFragment is handled like the account case and leads to the
                    // phone fragment; the phone fragment goes to the account one, and the other
                    // way round.
                    if (showingFragment == null) {
                        loginModel = "账号登录"
                        switchFragment(phoneLoginFragment)
                    } else if (showingFragment is PhoneLoginFragment) {
                        loginModel = "手机登录"
                        switchFragment(accountLoginFragment)
                    } else {
                        loginModel = "账号登录"
                        switchFragment(phoneLoginFragment)
                    }

                    tv_change_login_mode.text = loginModel

                }
            )
    }


    //QQ登录
    fun qqLogin() {
        thirdType = "qq"
        // ShareSDK.getPlatform looks the platform up by name; the shared listener is attached
        // before authorize so completion reaches onComplete.
        val qq = ShareSDK.getPlatform(QQ.NAME)
        qq.platformActionListener = platformActionListener
        // SSOSetting(false) is passed for QQ and Weibo and true for WeChat; only this flag differs
        // between the three login methods.
        qq.SSOSetting(false)
        qq.authorize()
    }

    //微信登录
    fun weixinLogin() {
        thirdType = "wx"
        val weixin = ShareSDK.getPlatform(Wechat.NAME)
        weixin.platformActionListener = platformActionListener
        weixin.SSOSetting(true)
        weixin.isAuthValid
        weixin.authorize()

    }

    //新浪登录
    fun xinlangLogin() {
        thirdType = "wb"
        val xinlang = ShareSDK.getPlatform(SinaWeibo.NAME)
        xinlang.platformActionListener = platformActionListener
        xinlang.SSOSetting(false)
        xinlang.authorize()
    }

    /**
     * Tracks the fragment currently visible in the container; null only before the first
     * switchFragment call.
     */
    private var showingFragment: Fragment? = null

    /**
     * Fragments are hidden and shown rather than replaced, so each keeps its views and entered
     * text while the other is visible.
     */
    fun switchFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        showingFragment.let {
            // A fragment that was never added cannot be hidden, so only an added one is hidden.
            if (it != null && it.isAdded) {
                transaction.hide(it)
            }
        }
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.fl_login_framelayout, fragment)
        }
        // commitAllowingStateLoss does not throw when the activity state is already saved, at the
        // cost of the change being lost if the activity is restored.
        transaction.commitAllowingStateLoss()
        // Updated right after the commit is queued, so the next call hides this fragment even if
        // the transaction has not run yet.
        showingFragment = fragment


    }

    /**
     * Safe to call repeatedly: the early return keeps exactly one observer on the fragment's login
     * data.
     */
    fun accountLoginCallBack() {
        if (accountLoginFragment.loginViewModel.loginData.hasObservers()) return
        accountLoginFragment.loginViewModel.loginData.observe(this@LoginActivity,
            object : BaseActivity.ProgressStatusObserver<LoginResult>(progressText = getString(R.string.login_ing)) {
                override fun onChanged(t: LoginResult?) {
                    successToast(R.string.login_success)
                    LoginLiveData.loginResultJson = Gson().toJson(t)
                    LoginLiveData.postValue(t)
                    LoginLiveData.isLogin = true
                    t?.realName?.let {
                        LoginLiveData.realName = it
                    }
                    t?.accessToken?.let {
                        LoginLiveData.accessToken = it
                    }
                    t?.oldToken?.let {
                        LoginLiveData.oldToken = it
                    }
                    t?.nickname?.let {
                        LoginLiveData.nickname = it
                    }
                    t?.username?.let {
                        LoginLiveData.account = it
                    }
                    t?.headPortrait?.let {
                        LoginLiveData.headPic = it
                    }
                    t?.userId?.let {
                        LoginLiveData.gzid = it
                    }

                    finish()
                }

                // errorTimes is checked before it is incremented: failures one to five see 0 to 4
                // and show the normal error, and the sixth sees 5 and gets the recovery dialog.
                override fun onError(t: Throwable) {

                    // After too many failures offer password recovery instead of the plain error
                    if (errorTimes > 4) {
                        hideProgressBar()
                        accountLoginErrorDialog.show()
                    } else {
                        super.onError(t)
                    }
                    errorTimes++
                    t.message?.let {
                        // The server message is split on ":" and only its first part is compared,
                        // so "NO_PASSWORD:..." opens the no-password dialog in addition to
                        // whichever error display ran above.
                        when (it.split(":")[0]) {
                            "NO_PASSWORD" -> accountNoPWDDialog.show()
                        }
                    }
                }
            }
        )
    }

    fun phoneLoginGetCodeCallBack() {
        // Same guard as the other callbacks, so repeated requests for a code do not add observers
        // and start extra countdowns.
        if (phoneLoginFragment.registerViewModel.smsData.hasObservers()) return
        phoneLoginFragment.registerViewModel.smsData.observe(this@LoginActivity,
            object : ProgressStatusObserver<Any>() {
                override fun onChanged(response: Any?) {
                    successToast(R.string.send_sms_success)
                    Log.d("phoneLoginFragment", "it:" + "kaishi")
                    // An existing countdown disposable means one is already running, so a second
                    // success does not start a parallel timer.
                    if (phoneLoginFragment.smsDisposable == null) {
                        // 60 second countdown before a new code can be requested
                        phoneLoginFragment.smsDisposable =
                            Observable.interval(0, 1, TimeUnit.SECONDS)
                                .toMain(Schedulers.newThread())
                                .subscribe {
                                    // interval(0, 1s) emits 0, 1, 2 and so on starting
                                    // immediately; 0 shows "60s", 59 shows "1s", and 60 stops the
                                    // timer and brings the get-code button back.
                                    if (it == 60L) {
                                        phoneLoginFragment.smsDisposable?.dispose()
                                        // Clearing the field lets the next successful code request
                                        // start a new countdown.
                                        phoneLoginFragment.smsDisposable = null

                                        findViewById<TextView>(R.id.tv_getcode_showtimes).visibility = View.GONE
                                        findViewById<TextView>(R.id.tv_getcode).visibility = View.VISIBLE
                                        Log.d("phoneLoginFragment", "it:" + it)
                                    } else {
                                        Log.d("phoneLoginFragment", "it:" + it)
                                        // The views are found by id on the activity, which works
                                        // because the fragment's views sit inside this activity's
                                        // view hierarchy.
                                        findViewById<TextView>(R.id.tv_getcode_showtimes).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.tv_getcode).visibility = View.GONE
                                        findViewById<TextView>(R.id.tv_getcode_showtimes).text =
                                            (60 - it).toString() + "s"
                                    }
                                }
                    }
                }
            })
    }

    fun verifyCodeLoginCallBack() {
        // One observer per activity instance, as in the other callbacks.
        if (phoneLoginFragment.smsVerifyViewModel.data.hasObservers()) return
        phoneLoginFragment.smsVerifyViewModel.data.observe(this@LoginActivity,
            object : ProgressStatusObserver<SMSverifyResult>() {
                override fun onChanged(verifyCodeResponse: SMSverifyResult?) {
                    // A null response or verifyCodeResult equal to false counts as a wrong code; a
                    // true or null verifyCodeResult with a response counts as success.
                    if (verifyCodeResponse != null && verifyCodeResponse.verifyCodeResult != false) {
                        LoginLiveData.loginResultJson = Gson().toJson(verifyCodeResponse.user)
                        LoginLiveData.postValue(verifyCodeResponse.user)
                        LoginLiveData.isLogin = true
                        verifyCodeResponse.user?.realName?.let {
                            LoginLiveData.realName = it
                        }
                        verifyCodeResponse.user?.accessToken?.let {
                            LoginLiveData.accessToken = it
                        }
                        verifyCodeResponse.user?.oldToken?.let {
                            LoginLiveData.oldToken = it
                        }
                        verifyCodeResponse.user?.nickname?.let {
                            LoginLiveData.nickname = it
                        }
                        verifyCodeResponse.user?.username?.let {
                            LoginLiveData.account = it
                        }
                        verifyCodeResponse.user?.headPortrait?.let {
                            LoginLiveData.headPic = it
                        }
                        verifyCodeResponse.user?.userId?.let {
                            LoginLiveData.gzid = it
                        }
                        finish()
                    } else {
                        Log.d("手机验证码登录", "验证码错误")
                        errorDialog(R.string.verify_code_error, this@LoginActivity)

                        // The counter is compared before it is incremented, so the local code is
                        // offered only on failures after the counter has reached 3.
                        if (phoneLoginFragment.getCodeTimes >= 3) {
                            phoneLoginFragment.showLocalCode()
                        }

                        phoneLoginFragment.getCodeTimes++
                    }
                }
            })
    }
}
