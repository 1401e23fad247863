/*
 * Rx transformer, applied through compose, that turns a stream of reply envelopes into their
 * payloads.
 */
package com.lijieandroid.corelib.http

import io.reactivex.Observable
import io.reactivex.ObservableTransformer

object HttpResultHandle {

    /**
     * Unwraps each HttpResult: success emits obtainData(), or nothing when it is null; failure
     * ends the stream with HttpResultException(obtainMessage()).
     */
    fun <T> handle(): ObservableTransformer<HttpResult<T>, T> = ObservableTransformer { upstream ->
        upstream.flatMap { result ->
            if (result.obtainIsSuccess()) {
                val data = result.obtainData()
                // Observable.just rejects null, so a successful reply without data completes with
                // no item.
                if (data == null) Observable.empty<T>() else Observable.just<T>(data)
            } else {
                Observable.error<T>(HttpResultException(result.obtainMessage()))
            }
        }
    }
}
