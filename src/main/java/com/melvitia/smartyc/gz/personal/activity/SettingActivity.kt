/*
 * Runs the settings screen: it shows the size of the image disk cache and can clear it, checks for
 * an app update, shows the installed version, opens the about page, and offers logout to logged-in
 * users. Each tap goes through RxView with a one-second throttle, and its subscription is handed
 * to the activity's composite disposable. Update results arrive through updateInfoData, where the
 * server's versionCode is compared with the installed one. Logout asks for confirmation, calls
 * loginOut, and when loginOutData completes it clears LoginLiveData and finishes the activity.
 */
package com.melvitia.smartyc.gz.personal.activity

import android.app.AlertDialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jakewharton.rxbinding2.view.RxView
import com.lijieandroid.corelib.App
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.os.RepositoryModelFactory
import com.lijieandroid.corelib.os.gone
import com.lijieandroid.corelib.os.visible
import com.lijieandroid.corelib.rx.toMain
import com.melvitia.smartyc.corelib.BaseActivity
import com.melvitia.smartyc.corelib.ext.toast
import com.melvitia.smartyc.corelib.widget.CommonDialog
import com.melvitia.smartyc.gz.R
import com.melvitia.smartyc.gz.login.data.LoginLiveData
import com.melvitia.smartyc.gz.personal.model.SettingViewModel
import com.melvitia.smartyc.gz.personal.repository.ISettingRepository
import com.melvitia.smartyc.gz.personal.repository.SettingRepository
import com.melvitia.smartyc.gz.update.UpdateUtil
import com.melvitia.smartyc.gz.update.bean.Apk
import com.melvitia.smartyc.gz.update.bean.UpdateInfo
import com.melvitia.smartyc.gz.update.model.UpdateViewModel
import com.melvitia.smartyc.gz.update.repository.IUpdateReposiyory
import com.melvitia.smartyc.gz.update.repository.UpdateReposiyory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class SettingActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key read by hasNew; if the extra is missing, the value is false.
         */
        const val NEW_KEY = "new_key"
    }

    internal val updateModel: UpdateViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(IUpdateReposiyory::class.java, UpdateReposiyory()))[UpdateViewModel::class.java]
    }

    private val hasNew: Boolean by lazy { intent.getBooleanExtra(NEW_KEY, false) }

    internal val settingViewModel: SettingViewModel by lazy {
        ViewModelProviders.of(this, RepositoryModelFactory(ISettingRepository::class.java, SettingRepository()))[SettingViewModel::class.java]
    }

    /**
     * Built once on first use and reused on every logout tap. Its positive button closes the
     * dialog before calling loginOut, and the result comes back through the loginOutData observer
     * registered in onCreate.
     */
    val outDialog: AlertDialog by lazy {
        AlertDialog.Builder(this)
                .setTitle("请进行确认")
                .setMessage("是否确认退出")
                .setNegativeButton("否") { di, _ -> di.dismiss() }
                .setPositiveButton("是") { di, _ ->
                    di.dismiss()
                    settingViewModel.loginOut()
                }
                .create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        title = getString(R.string.system_setting)

        val cacheLayout = findViewById<LinearLayout>(R.id.cache_layout)
        // throttleFirst lets through only the first click in each one-second window, so a double
        // tap opens a single dialog.
        RxView.clicks(cacheLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    CommonDialog(CommonDialog.Type.COMMON, this)
                            .setConfirm(getString(R.string.confirm)) {
                                // Runs only if the user confirms in the dialog; cancelling leaves
                                // the cache as it is.
                                clearImageDiskCache()
                            }
                            .setTitle(getString(R.string.clear_the_local_cache_ask))
                            .show()

                }
                .apply { this@SettingActivity.addToCompositeDisposable(this) }

        val updateLayout = findViewById<LinearLayout>(R.id.update_layout)
        RxView.clicks(updateLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The observer is registered only once, so repeated taps do not stack
                    // duplicate observers; every tap still asks for fresh data through
                    // updateModel.update().
                    if (!updateModel.updateInfoData.hasObservers()) {
                        updateModel.updateInfoData.observe(this, object : StatusObserver<UpdateInfo>() {
                            override fun onChanged(t: UpdateInfo?) {
                                if (t == null) return
                                // If the server reports no apk, the user gets the same "latest
                                // version" toast as when the installed build is current.
                                t.apk?.let {
                                    val packageInfo = App.context.packageManager.getPackageInfo(App.context.packageName, 0)
                                    // With an installed versionCode of 12, a server value of 12 or
                                    // lower shows the toast. A server value of 13 adds the new
                                    // badge to the version row and starts the update.
                                    if (packageInfo.versionCode >= it.versionCode) {
                                        "已是最新版本".toast()
                                    } else {
                                        findViewById<TextView>(R.id.version_text_view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.wode_shezhi_new, 0, R.drawable.arrow_right, 0)
                                        update(it)
                                    }
                                } ?: kotlin.run {
                                    "已是最新版本".toast()
                                }

                            }
                        })
                    }
                    updateModel.update()
                }
                .apply { this@SettingActivity.addToCompositeDisposable(this) }

        val versionTextView = findViewById<TextView>(R.id.version_text_view)
        // The label shows the installed versionName with a leading V, so "1.2.0" is displayed as
        // "V1.2.0".
        versionTextView.text = "V${App.context.packageManager.getPackageInfo(App.context.packageName, 0).versionName}"
        val aboutUsTextView = findViewById<TextView>(R.id.about_us_text_view)
        RxView.clicks(aboutUsTextView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    startActivity(Intent(this, AboutUsActivity::class.java))
                }
                .apply { this@SettingActivity.addToCompositeDisposable(this) }

        val cacheTextView = findViewById<TextView>(R.id.cache_text_view)
        // Only Glide's disk cache folder under cacheDir is measured, so the label reflects that
        // folder and not the whole cache directory.
        cacheTextView.text = getFormatSize(getFolderSize(File("${App.context.cacheDir}/image_manager_disk_cache")).toDouble())
        // The caller can pass NEW_KEY to show the new badge at once, without waiting for an update
        // check.
        if (hasNew) {
            findViewById<TextView>(R.id.version_text_view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.wode_shezhi_new, 0, R.drawable.arrow_right, 0)
        }

        // Logout UI is wired only for a logged-in session; otherwise the button is hidden and no
        // observer is registered.
        if (LoginLiveData.isLogin) {
            val loginOutButton = findViewById<TextView>(R.id.login_out_button)
            loginOutButton.visible()
            if (!settingViewModel.loginOutData.hasObservers()) {
                settingViewModel.loginOutData.observe(this, object : ProgressStatusObserver<Any>() {
                    override fun onComplete() {
                        super.onComplete()
                        // Local login data is cleared only after the logout request completes, and
                        // then the screen closes.
                        cleanLocalData()
                        finish()
                    }

                    override fun onChanged(t: Any?) {}
                })
            }
            RxView.clicks(findViewById<TextView>(R.id.login_out_button))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        outDialog.show()
                    }
        } else {
            val loginOutButton = findViewById<TextView>(R.id.login_out_button)
            loginOutButton.gone()
        }

    }


    /**
     * Divides by 1024 repeatedly and stops at the first unit whose value is still at least 1 while
     * the next unit up would fall below 1. The result is rounded half-up to two decimals. For
     * example, 1536 bytes gives 1.5 KB, shown as "1.50KB", and any size under 1024 bytes shows
     * "0KB".
     */
    private fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        if (kiloByte < 1) {
            return "0KB"
        }

        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            // The value passes through toString so that BigDecimal works from the double's short
            // decimal form.
            return "${BigDecimal(kiloByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}KB"

        }

        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return "${BigDecimal(megaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}MB"
        }

        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            return "${BigDecimal(gigaByte.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}GB"
        }
        return "${BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}TB"

    }

    /**
     * Adds up file lengths recursively through subdirectories. If listFiles returns null, for
     * example when the folder does not exist, the loop throws, the exception is caught, and the
     * size summed so far is returned, which is 0 for a missing folder.
     */
    private fun getFolderSize(file: File): Long {
        var size: Long = 0
        try {
            for (aFileList in file.listFiles()) {
                size += if (aFileList.isDirectory) {
                    getFolderSize(aFileList)
                } else {
                    aFileList.length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return size
    }

    /**
     * Glide needs clearDiskCache to run off the main thread. Once the clear emits, the subscriber
     * measures the folder again and updates the cache label.
     */
    internal fun clearImageDiskCache() {
        Observable.create<Unit> {
            Glide.get(this).clearDiskCache()
            it.onNext(Unit)
            it.onComplete()
        }
                .toMain(Schedulers.io())
                .subscribe {
                    val cacheTextView = findViewById<TextView>(R.id.cache_text_view)
                    cacheTextView.text = getFormatSize(getFolderSize(File("${App.context.cacheDir}/image_manager_disk_cache")).toDouble())
                }.apply { this@SettingActivity.addToCompositeDisposable(this) }
    }

    internal fun update(apk: Apk) {
        // Hands the apk description and this activity to UpdateUtil, which carries out the update
        // flow.
        UpdateUtil.update(this, apk)
    }

    /**
     * Posting null tells LoginLiveData observers the user is logged out. postValue delivers that
     * later on the main thread, while the stored fields and isLogin are reset right away.
     */
    private fun cleanLocalData() {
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
}
