/*
 * Keeps the device's video service login, account and token, in the "nim_login" preferences file
 * through PropertyBySharedPref, each "" until set.
 */
package fendeto.atputian.com.zhengwu.utils.storage

import com.lijieandroid.corelib.os.PropertyBySharedPref

/**
 * The NIM (video service) login of this device: account and token, kept in their own preferences
 * file so they do not mix with the app's own login.
 */
object SharedPref {
    private const val PREF_NAME = "nim_login"

    var account: String by PropertyBySharedPref(prefName = PREF_NAME, default = "")
    var token: String by PropertyBySharedPref(prefName = PREF_NAME, default = "")
}
