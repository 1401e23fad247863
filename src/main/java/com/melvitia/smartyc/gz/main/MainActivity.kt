/*
 * Hosts the main screen: a bottom radio group picks which of four fragments fills one content
 * container, and bus messages from other screens trigger logout, login, real-name data updates, a
 * delayed consultation dialog and search. Tab changes reach switchFragment, which hides the
 * fragment recorded in showingFragment and adds or shows the new one, so fragments keep their
 * state between tabs. Logout goes through SettingViewModel and ends in cleanLocalData whether the
 * server call completes or fails. On start an update check runs, and a newer version code marks
 * the My tab and starts the upgrade.
 */
package com.melvitia.smartyc.gz.main

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup

import com.jakewharton.rxbinding2.widget.RxRadioGroup
import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.bundleOf
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.MESSAGE_LOGIN
import com.melvitia.smartyc.corelib.MESSAGE_LOGIN_OUT
import com.melvitia.smartyc.corelib.MESSAGE_TO_SEARCH
import com.melvitia.smartyc.corelib.MESSAGE_USER_VERIFIED
import com.melvitia.smartyc.corelib.MESSAGE_XIAODUO_RENGONG
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.activity.LoginActivity
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.main.fragment.ConvenientFragment
import com.melvitia.smartyc.gz.main.fragment.GovernmentAffairs2Fragment
import com.melvitia.smartyc.gz.main.fragment.GovernmentAffairsFragment
import com.melvitia.smartyc.gz.main.fragment.HomeFragment
import com.melvitia.smartyc.gz.personal.fragment.MyFragment
import com.melvitia.smartyc.gz.personal.model.SettingViewModel
import com.melvitia.smartyc.gz.personal.repository.ISettingRepository
import com.melvitia.smartyc.gz.personal.repository.SettingRepository
import com.melvitia.smartyc.gz.update.UpdateUtil
import com.melvitia.smartyc.gz.update.bean.Apk
import com.melvitia.smartyc.gz.update.bean.UpdateInfo
import com.melvitia.smartyc.gz.update.model.UpdateViewModel
import com.melvitia.smartyc.gz.update.repository.IUpdateReposiyory
import com.melvitia.smartyc.gz.update.repository.UpdateReposiyory
import com.melvitia.smartyc.gz.widget.ZoomInRadioButton

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import com.melvitia.smartyc.zw.main.dialog.ConsultationDialog
import com.melvitia.smartyc.zw.verified.bean.UserVerifiedRequest

class MainActivity : BaseActivity() {

    /**
     * Created on first access through ViewModelProviders scoped to this activity, so later
     * accesses return the same UpdateViewModel for the activity's lifetime.
     */
    private val updateModel by lazy {
        ViewModelProviders
            .of(this, RepositoryModelFactory(IUpdateReposiyory::class.java, UpdateReposiyory()))
            .get(UpdateViewModel::class.java)
    }

    private val settingViewModel by lazy {
        ViewModelProviders
            .of(this, RepositoryModelFactory(ISettingRepository::class.java, SettingRepository()))
            .get(SettingViewModel::class.java)
    }

    /**
     * Static holder for the zg_view view, set in onCreate and cleared in onDestroy so the
     * companion does not keep a destroyed activity's view alive.
     */
    companion object {
        var view: View? = null
    }

    /**
     * Each fragment is built on its first tab selection and then reused; switchFragment only hides
     * and shows these same instances.
     */
    private val homeFragment by lazy { HomeFragment() }
    private val governmentAffairsFragment by lazy { GovernmentAffairsFragment() }
    private val convenientFragment by lazy { ConvenientFragment() }
    private val governmentAffairs2Fragment by lazy { GovernmentAffairs2Fragment() }
    private val myFragment by lazy { MyFragment() }
    /**
     * Fragment currently visible in main_content_layout; it is null before the first switch, so
     * that switch has nothing to hide.
     */
    private var showingFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gz_main)
        // From API 23 the status bar can use dark icons and content draws underneath it; older
        // versions keep content below the status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            contentLayoutView?.fitsSystemWindows = false
        } else {

            contentLayoutView?.fitsSystemWindows = true
        }
        view = findViewById<View>(R.id.zg_view)
        // RxBinding's checkedChanges emits the current checked id on subscribe and again on each
        // change; ids not matched below do nothing.
        val tabDisposable = RxRadioGroup.checkedChanges(findViewById<RadioGroup>(R.id.main_tab_radio_group))
            .subscribe {
                val beginTransaction = supportFragmentManager.beginTransaction()
                when (it) {
                    R.id.main_tab_home -> switchFragment(homeFragment)
                    R.id.main_tab_government_affairs -> switchFragment(governmentAffairs2Fragment)
                    R.id.main_tab_convenient -> switchFragment(convenientFragment)
                    R.id.main_tab_my -> {
                        // Opening the My tab clears the new-version dot that the update check
                        // shows.
                        if (this.findViewById<ImageView>(R.id.new_image_view).visibility == View.VISIBLE) {
                            this.findViewById<ImageView>(R.id.new_image_view).gone()
                        }
                        switchFragment(myFragment)
                    }
                }
                beginTransaction.commitAllowingStateLoss()
            }
        addToCompositeDisposable(tabDisposable)
        // Checking Home after the subscription exists makes it emit, so the home fragment is the
        // first screen shown.
        this.findViewById<ZoomInRadioButton>(R.id.main_tab_home).isChecked = true

        // Bus code -2 logs out on the server side first, then clears the local login state once
        // the call has ended (the request reads the token when it goes out).
        val logoutDisposable = RxBus.toObservable<Message.Empty>(MESSAGE_LOGIN_OUT).subscribe {
            settingViewModel.loginOut()
        }
        addToCompositeDisposable(logoutDisposable)
        // Only the end of the logout call matters: either outcome wipes the local login state, so
        // a failed server call still logs the user out on the device.
        settingViewModel.loginOutData.observe(this, object : StatusObserver<Any>() {
            override fun onChanged(t: Any?) {}
            override fun onError(error: Throwable) = cleanLocalData()
            override fun onComplete() = cleanLocalData()
        })
        val loginDisposable = RxBus.toObservable<String>(MESSAGE_LOGIN).subscribe {
            startActivity(Intent(this, LoginActivity::class.java))
        }
        addToCompositeDisposable(loginDisposable)
        //接收从zw发过来的实名认证数据
        addToCompositeDisposable(RxBus.toObservable<UserVerifiedRequest>(MESSAGE_USER_VERIFIED).subscribe { userVerifiedRequest ->
            val value = LoginLiveData.value
            value?.realName = userVerifiedRequest.realName
            value?.certNo = userVerifiedRequest.certNo
            value?.nation = userVerifiedRequest.nation
            value?.registeredAddr = userVerifiedRequest.registeredAddr
            value?.birthday = userVerifiedRequest.birthday
            value?.gender = userVerifiedRequest.gender
            value?.age = userVerifiedRequest.age
            LoginLiveData.realName = userVerifiedRequest.realName ?: ""
            LoginLiveData.postValue(value)
        })
        addToCompositeDisposable(RxBus.toObservable<Message.Empty>(MESSAGE_XIAODUO_RENGONG)
            .subscribe {
                // Waits one second before showing the dialog; the timer's disposable is also
                // added, so it is cancelled along with the activity.
                addToCompositeDisposable(Observable.timer(1, TimeUnit.SECONDS).toMain(Schedulers.io()).subscribe {
                    ConsultationDialog(this)
                            .show()
                })
            })

        addToCompositeDisposable(RxBus.toObservable<String>(MESSAGE_TO_SEARCH).subscribe {
            val intent = Intent(this, SearchActivity::class.java)
            // The bus payload is passed to SearchActivity as the search_type_key extra.
            bundleOf("search_type_key" to it)?.let { bundle -> intent.putExtras(bundle) }
            startActivity(intent)
        })
        //版本升级
        updateModel.updateInfoData.observe(this, object : StatusObserver<UpdateInfo>() {
            override fun onChanged(t: UpdateInfo?) {
                t?.let {
                    it.apk?.let { apk ->
                        if (App.context.packageManager.getPackageInfo(App.context.packageName, 0).versionCode < apk.versionCode) {
                            findViewById<ImageView>(R.id.new_image_view).visible()
                            myFragment.hasNew = true
                            update(apk)
                        }
                    }
                }
            }
        })
        // Triggers the version check, whose result arrives in the observer registered above.
        updateModel.update()

    }

    /**
     * Checking the Convenient button fires the tab subscription, which shows convenientFragment;
     * setIndex then passes the service name to it.
     */
    fun switchToConvenientFragment(serviceName: String) {
        (this.findViewById<RadioGroup>(R.id.main_tab_radio_group)).check(R.id.main_tab_convenient)
        this.convenientFragment.setIndex(serviceName)

    }

    /**
     * Hides the previous fragment only if it is attached. It then shows the target if already
     * added, or adds it to main_content_layout on first use. Allowing state loss lets the commit
     * run after onSaveInstanceState without throwing.
     */
    private fun switchFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        showingFragment?.let {
            if (it.isAdded) {
                transaction.hide(it)
            }
        }
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.main_content_layout, fragment)
        }
        transaction.commitAllowingStateLoss()
        // Recorded after the commit so the next switch knows which fragment to hide.
        showingFragment = fragment
    }

    /**
     * 升级
     */
    private fun update(apk: Apk) {
        UpdateUtil.update(this, apk)
    }

    /**
     * 清理用户数据
     */
    private fun cleanLocalData() {
        // Posting null tells LiveData observers that no user is logged in; the stored fields are
        // blanked separately, with isLogin set to false last.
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

    override fun onDestroy() {
        super.onDestroy()
        view = null
    }
}
