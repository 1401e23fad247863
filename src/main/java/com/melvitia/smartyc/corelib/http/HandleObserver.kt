/*
 * Observer base that turns RxJava errors into error dialogs on the current activity and routes
 * coded server errors to HttpErrorHandle. Start and completion are overridden to do nothing.
 */
package com.melvitia.smartyc.corelib.http

import com.lijieandroid.corelib.base.ActivityManager
import com.lijieandroid.corelib.base.StatusObserver
import com.lijieandroid.corelib.http.HttpResultException
import com.melvitia.smartyc.corelib.ext.errorDialog
import retrofit2.HttpException
import java.io.IOException
import java.net.ConnectException

/**
 * 统一处理错误，并显示错误提示框
 */
abstract class HandleObserver<T> : StatusObserver<T>() {

    override fun onError(error: Throwable) {
        error.printStackTrace()
        // Branch order matters: ConnectException is a subclass of IOException, so it is tested
        // first to get its own message. When no activity is current, the local branches show
        // nothing.
        when (error) {
            is HttpResultException -> {
                error.message?.also {
                    // The message is expected in CODE:text form, which HttpErrorHandle.errorHandle
                    // splits apart.
                    HttpErrorHandle.errorHandle(it)
                } ?: run {
                    ActivityManager.current?.let {
                        "未知错误".errorDialog(it)
                    }
                }
            }
            is HttpException -> {
                ActivityManager.current?.let {
                    "网络错误，请重试".errorDialog(it)
                }
            }
            is ConnectException -> {
                ActivityManager.current?.let {
                    "连接失败，请重试".errorDialog(it)
                }
            }
            is IOException -> {
                ActivityManager.current?.let {
                    "数据解析错误".errorDialog(it)
                }
            }
            else -> {
                ActivityManager.current?.let {
                    (error.message?: "未知错误").errorDialog(it)
                }
            }
        }
    }

    override fun onStart() {
    }

    override fun onComplete() {
    }

}
