/*
 * Maps a server error string of the form CODE:text to a reaction. Token and sign codes broadcast a
 * logout and show a login prompt, SYSTEM_ERROR shows a fixed server message, NO_PASSWORD stays
 * silent, and any other code shows its text part.
 */
package com.melvitia.smartyc.corelib.http

import com.lijieandroid.corelib.base.ActivityManager
import com.lijieandroid.corelib.rx.Message
import com.lijieandroid.corelib.rx.RxBus
import com.melvitia.smartyc.corelib.MESSAGE_LOGIN
import com.melvitia.smartyc.corelib.MESSAGE_LOGIN_OUT
import com.melvitia.smartyc.corelib.ext.errorDialog
import com.melvitia.smartyc.corelib.widget.CommonDialog

/**
 * 请求错误处理
 */
object HttpErrorHandle {

    fun errorHandle(errorMessage: String) {

        // Splits on every colon but keeps only the first two parts: "BAD:a:b" gives code BAD and
        // message a. A string with no colon makes the destructuring throw
        // IndexOutOfBoundsException.
        val (errorCode, errorMsg) = errorMessage.split(":")

        when (errorCode) {
            "TOKEN_REQUIRED", "TOKEN_EXPIRED", "TOKEN_INVALID", "SIGN_ERROR" -> {
                // The else branch cannot be reached, because the outer branch admits only these
                // four codes.
                val loginHint = when (errorCode) {
                    "TOKEN_REQUIRED" -> "你还未登录，请先登录"
                    "TOKEN_EXPIRED" -> "你的登录已过期，请重新登录"
                    "TOKEN_INVALID" -> "你的登录已失效，如要继续操作请重新登录"
                    "SIGN_ERROR" -> "你还未登录，请先登录"
                    else -> ""
                }
                // Posted before the dialog and even when no activity is current. The MESSAGE_LOGIN
                // event is sent only when the user confirms.
                RxBus.post(Message(MESSAGE_LOGIN_OUT,Message.Empty()))
                ActivityManager.current?.let {
                    CommonDialog(CommonDialog.Type.COMMON, it)
                        .setConfirm("登录") {
                            // Carries the triggering code, for example TOKEN_EXPIRED.
                            RxBus.post(Message(MESSAGE_LOGIN, errorCode))
                        }
                        .setTitle("登录提示")
                        .setContent(loginHint)
                        .show()
                }
            }
            "SYSTEM_ERROR" -> {
                ActivityManager.current?.let {
                    "服务器异常".errorDialog(it)
                }
            }
            "NO_PASSWORD" -> {
                // 不提示
            }
            else -> {
                ActivityManager.current?.let {
                    errorMsg.errorDialog(it)
                }
            }
        }
    }
}
