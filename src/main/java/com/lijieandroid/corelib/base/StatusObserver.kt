/*
 * Observer base for StatusLiveData: values arrive through onChanged and status through these
 * hooks. Errors are only logged by default.
 */
package com.lijieandroid.corelib.base

import android.arch.lifecycle.Observer
import android.util.Log

/**
 * An Observer that also gets the request status from [StatusLiveData], on the main thread.
 */
abstract class StatusObserver<T> : Observer<T> {

    open fun onStart() {
    }

    open fun onError(error: Throwable) {
        Log.w("StatusObserver", error)
    }

    open fun onComplete() {
    }
}
