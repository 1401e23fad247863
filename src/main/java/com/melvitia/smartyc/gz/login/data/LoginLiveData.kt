/*
 * Keeps the current login result as an app-wide LiveData singleton, with tokens and profile fields
 * stored through shared-preference delegates. Setting or posting a non-null result also saves it
 * as JSON, so getValue can rebuild it when nothing is held in memory.
 */
package com.melvitia.smartyc.gz.login.data

import android.arch.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.lijieandroid.corelib.os.PropertyBySharedPref
import com.melvitia.smartyc.gz.login.bean.LoginResult

object LoginLiveData : MutableLiveData<LoginResult>() {

    var oldToken by PropertyBySharedPref(default = "")
    var accessToken by PropertyBySharedPref(default = "")
    var account by PropertyBySharedPref(default = "")
    var nickname by PropertyBySharedPref(default = "")
    var headPic by PropertyBySharedPref(default = "")
    var gzid by PropertyBySharedPref(default = "0")

    var realName: String by PropertyBySharedPref(default = "")
    /**
     * The default comes from realName once, when this object is first created, not on each read.
     */
    var hasVerified: Boolean by PropertyBySharedPref(default = realName.isNotEmpty())

    var loginResultJson by PropertyBySharedPref(default = "")

    var isLogin: Boolean by PropertyBySharedPref(default = false)

    // Falls back to the last login result persisted as JSON when nothing is held in memory.
    override fun getValue(): LoginResult? {
        val value = super.getValue()
        return if (value == null) {
            if (loginResultJson.isEmpty()) {
                null
            } else {
                try {
                    Gson().fromJson(loginResultJson, LoginResult::class.java)
                } catch (e: Exception) {
                    // Malformed stored JSON yields null instead of throwing.
                    null
                }
            }
        } else {
            super.getValue()
        }
    }

    override fun postValue(value: LoginResult?) {
        // A null value clears only the in-memory value; the saved JSON stays, so getValue still
        // returns the previous result.
        if (value != null) {
            loginResultJson = Gson().toJson(value)
        }
        super.postValue(value)
    }

    override fun setValue(value: LoginResult?) {
        if (value != null) {
            loginResultJson = Gson().toJson(value)
        }
        super.setValue(value)
    }
}
