/*
 * Builds the personal-center screen by binding its header to the current login state and sending
 * each menu entry to its activity. LoginLiveData drives the header through an observer, which
 * fills it with setPersonInfo or resets it to a login prompt. The same state drives the click
 * handlers, which check isLogin and send signed-out users to LoginActivity. Most clicks go through
 * RxView with a one-second throttleFirst and are added to the base fragment's composite
 * disposable. The settings entry and the badge read hasNew, which is only checked while the view
 * is being created.
 */
package com.melvitia.smartyc.gz.personal.fragment

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.base.BaseFragment
import com.lijieandroid.corelib.glide.GlideApp
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.statusBarHeight
import com.lijieandroid.corelib.os.visible
import com.melvitia.smartyc.corelib.Setting
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.activity.LoginActivity
import com.melvitia.smartyc.gz.login.bean.LoginResult
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.personal.activity.AccountSafeActivity
import com.melvitia.smartyc.gz.personal.activity.OrderActivity
import com.melvitia.smartyc.gz.personal.activity.SettingActivity
import com.melvitia.smartyc.gz.personal.activity.UserInfoActivity
import com.melvitia.smartyc.zw.inquiries.activity.HandleInquiriesActivity
import com.melvitia.smartyc.zw.verified.activity.VerifiedActivity
import com.melvitia.smartyc.zw.web.ZwWebViewActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class MyFragment : BaseFragment() {
    override val layoutRes = R.layout.fragment_my
    /**
     * Decides whether the new_image_view badge is shown and is passed to SettingActivity under
     * "new_key"; nothing in this class sets it, so it stays false unless assigned from outside
     * before onViewCreated runs.
     */
    var hasNew = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The status bar spacer is resized to statusBarHeight only on API 23 and above; on older
        // versions the layout's own height stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.findViewById<View>(R.id.status_bar_view).layoutParams.height =
                statusBarHeight
        }

        // The observer is bound to this fragment's lifecycle; a null value means signed out, so
        // the name view becomes clickable and the header falls back to the login prompt, the hint
        // text and the default avatar.
        LoginLiveData.observe(this, Observer {
            if (it != null) {
                setPersonInfo(it)
            } else {
                view.findViewById<TextView>(R.id.name_text_view).isClickable = true
                view.findViewById<TextView>(R.id.name_text_view).text =
                        getString(R.string.click_to_login_or_register)
                view.findViewById<TextView>(R.id.login_time_text_view).text =
                        getString(R.string.my_login_hint)
                view.findViewById<ImageView>(R.id.header_image_view)
                    .setImageResource(R.drawable.wode_tx_moren)
            }
        })

        // Fills the header straight away from any value already held; when the value is null the
        // layout keeps its defaults until the observer runs.
        LoginLiveData.value?.let { setPersonInfo(it) }

        // throttleFirst passes the first click and drops the others for one second, so a quick
        // double tap opens only one activity.
        addToCompositeDisposable(
            RxView.clicks(view.findViewById(R.id.login_info_layout))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (LoginLiveData.isLogin) startActivity(Intent(context, UserInfoActivity::class.java))
                    else startActivity(Intent(context, LoginActivity::class.java))
                }
        )

        RxView.clicks(view.findViewById(R.id.my_business_text_view))
            .throttleFirst(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (LoginLiveData.isLogin) startActivity(Intent(context, HandleInquiriesActivity::class.java))
                else startActivity(Intent(context, LoginActivity::class.java))
            }

        addToCompositeDisposable(
            RxView.clicks(view.findViewById(R.id.transaction_record_text_view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (LoginLiveData.isLogin) startActivity(Intent(context, OrderActivity::class.java))
                    else startActivity(Intent(context, LoginActivity::class.java))
                }
        )

        addToCompositeDisposable(
            RxView.clicks(view.findViewById(R.id.my_info_text_view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (LoginLiveData.isLogin) startActivity(Intent(context, UserInfoActivity::class.java))
                    else startActivity(Intent(context, LoginActivity::class.java))
                }
        )

        addToCompositeDisposable(
            RxView.clicks(view.findViewById(R.id.setting_text_view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Tapping settings hides the badge, but hasNew is left unchanged, so the extra
                    // sent under "new_key" still carries its earlier value.
                    with(view.findViewById<ImageView>(R.id.new_image_view)) {
                        if (visibility == View.VISIBLE) gone()
                    }
                    val intent = Intent(context, SettingActivity::class.java)
                    // The extras are added only when bundleOf returns a non-null bundle.
                    bundleOf("new_key" to hasNew)?.let { intent.putExtras(it) }
                    startActivity(intent)
                }
        )

        addToCompositeDisposable(
            RxView.clicks(view.findViewById(R.id.account_safe_text_view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (LoginLiveData.isLogin) startActivity(Intent(context, AccountSafeActivity::class.java))
                    else startActivity(Intent(context, LoginActivity::class.java))
                }
        )

        // The badge is shown only if hasNew is already true when the view is created; changing
        // hasNew later does not update it.
        if (hasNew) view.findViewById<ImageView>(R.id.new_image_view).visible()


        addToCompositeDisposable(
            RxView.clicks(view.findViewById(R.id.my_visit_text_view))
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Signed-out users go to LoginActivity. Signed-in users with a null or empty
                    // realName go to VerifiedActivity with user_verified_key set to true. Only
                    // users with a realName reach the web page, so a realName of "" leads to
                    // verification.
                    if (LoginLiveData.isLogin) {
                        if (!TextUtils.isEmpty(LoginLiveData.realName)) {
                            val intent = Intent(context, ZwWebViewActivity::class.java)
                            // The page address is Setting.baseUrl followed by the h5 index page,
                            // with the route after # choosing the page; realName and accessToken
                            // are placed straight into the query string.
                            bundleOf(
                                "url_key" to "${Setting.baseUrl}h5/index.html#/myPetition?username=${LoginLiveData.realName}&token=${LoginLiveData.accessToken}",
                                "TITLE" to "我的信访"
                            )?.let { intent.putExtras(it) }
                            startActivity(intent)
                        } else {
                            val intent = Intent(context, VerifiedActivity::class.java)
                            bundleOf("user_verified_key" to true)?.let { intent.putExtras(it) }
                            startActivity(intent)
                        }
                    } else {
                        startActivity(Intent(context, LoginActivity::class.java))
                    }
                }
        )

        // This entry routes the same way as the visit entry, but to the suggestions page. It uses
        // a plain click listener, so it has no throttle and nothing is added to the composite
        // disposable.
        view.findViewById<TextView>(R.id.my_suggest_text_view)
            .setOnClickListener {
                if (LoginLiveData.isLogin) {
                    if (!TextUtils.isEmpty(LoginLiveData.realName)){
                        val intent = Intent(context, ZwWebViewActivity::class.java)
                        bundleOf(
                            "url_key" to "${Setting.baseUrl}h5/index.html#/mySuggestions?username=${LoginLiveData.realName}&token=${LoginLiveData.accessToken}",
                            "TITLE" to "我的投诉建议"
                        )?.let { intent.putExtras(it) }
                        startActivity(intent)
                    } else {
                        val intent = Intent(context, VerifiedActivity::class.java)
                        bundleOf("user_verified_key" to true)?.let { intent.putExtras(it) }
                        startActivity(intent)
                    }
                } else {
                    startActivity(Intent(context, LoginActivity::class.java))
                }
            }
    }

    /**
     * Uses view!!, so it may run only while the fragment's view exists; both callers run from
     * onViewCreated or from the lifecycle-bound observer. The name shows nickname unless it is
     * null or empty, otherwise username, and loginTime is formatted into last_login_time.
     */
    private fun setPersonInfo(loginResult: LoginResult) {
        view!!.findViewById<TextView>(R.id.name_text_view).text =
            if (loginResult.nickname.isNullOrEmpty()) loginResult.username
            else loginResult.nickname

        view!!.findViewById<TextView>(R.id.login_time_text_view).text =
                getString(R.string.last_login_time, loginResult.loginTime)

        // The avatar address joins baseUrl, "assets" and headPortrait with no separator added
        // between them; the default avatar is the placeholder, and the image is cropped to a
        // circle.
        GlideApp.with(this)
            .load(Setting.baseUrl + "assets" + loginResult.headPortrait)
            .placeholder(R.drawable.wode_tx_moren)
            .circleCrop()
            .into(view!!.findViewById<ImageView>(R.id.header_image_view))
    }
}
