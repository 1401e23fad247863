/*
 * Application class that, on creation, stores itself in a static context and then initializes the
 * NIM SDK with saved credentials and with options built here. onCreate assigns context before
 * calling getOptions, which needs it so ScanUtil can measure the screen. getOptions reuses the
 * stored status-bar notification config or makes a new one, points notifications at
 * VedioLoginActivity and writes the config back to UserPreferences.
 */
package com.melvitia.smartyc.zw

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.auth.LoginInfo
import com.melvitia.smartyc.corelib.MyApp
import com.melvitia.smartyc.zw.vedioservice.VedioLoginActivity
import fendeto.atputian.com.zhengwu.utils.ScanUtil
import fendeto.atputian.com.zhengwu.utils.storage.SharedPref
import fendeto.atputian.com.zhengwu.utils.storage.UserPreferences

open class ZwApp : MyApp() {
    companion object {
        /**
         * Set in onCreate. Because it is lateinit, reading it before the application has been
         * created throws.
         */
        lateinit var context: Context
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        NIMClient.init(context, getLoginInfo(), getOptions())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }
    }

    fun getOptions(): SDKOptions? {
        val options = SDKOptions()
        var config = UserPreferences.getStatusConfig()
        if (config == null) {
            config = StatusBarNotificationConfig()
        }
        config.notificationEntrance = VedioLoginActivity::class.java
        config.notificationSmallIconId = R.drawable.notification_icon_background
        config.notificationSound = "android.resource://com.netease.nim.demo/raw/msg"
        options.statusBarNotificationConfig = config
        UserPreferences.setStatusConfig(config)
        // Puts SDK storage under the external storage root, in a folder named after the package
        // with a nim/ subfolder.
        options.sdkStorageRootPath = Environment.getExternalStorageDirectory().toString() + "/" + packageName + "/nim/"
        Log.i("government", " government nim sdk log path=" + options.sdkStorageRootPath)
        options.databaseEncryptKey = "NETEASE"
        options.preloadAttach = true
        val screenWidth = ScanUtil(context).screenWidth
        // Thumbnails are half the screen width, truncated: a 1080-pixel screen gives 540, and a
        // 1081-pixel screen also gives 540.
        options.thumbnailSize = (0.5 * screenWidth.toDouble()).toInt()
        options.userInfoProvider = null
        options.messageNotifierCustomization = null
        return options
    }

    fun getLoginInfo(): LoginInfo? {
        val account = SharedPref.account
        val token = SharedPref.token
        // Both account and token must be non-empty. If either is empty, null is returned and
        // passed to NIMClient.init.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            return LoginInfo(account, token)
        }
        return null
    }
}
