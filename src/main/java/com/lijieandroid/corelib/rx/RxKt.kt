package com.lijieandroid.corelib.rx

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Subscribes on [scheduler] and delivers on the main thread.
 */
fun <T> Observable<T>.toMain(scheduler: Scheduler): Observable<T> =
    subscribeOn(scheduler).observeOn(AndroidSchedulers.mainThread())
