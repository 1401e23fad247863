/*
 * Base repository that holds the RxJava subscriptions of its requests. RxObserver reports each
 * request's start, items, error and end into a StatusLiveData, and onCleared cancels whatever is
 * still running.
 */
package com.lijieandroid.corelib.base

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class Repository : IRepository {

    private val compositeDisposable = CompositeDisposable()

    /**
     * Disposes the requests still running.
     */
    override fun onCleared() {
        // clear() rather than dispose(), so the composite still accepts new subscriptions
        // afterwards.
        compositeDisposable.clear()
    }

    /**
     * Forwards a stream to [liveData]: subscribe → onStart, each item → postValue,
     * error → onError, completion → onComplete.
     */
    open inner class RxObserver<T>(val liveData: StatusLiveData<T>) : Observer<T> {

        private var disposable: Disposable? = null

        override fun onSubscribe(d: Disposable) {
            disposable = d
            compositeDisposable.add(d)
            liveData.onStart()
        }

        override fun onNext(t: T) {
            liveData.postValue(t)
        }

        override fun onError(e: Throwable) {
            // A finished request leaves the composite without being disposed, so the composite
            // holds only running requests.
            disposable?.let { compositeDisposable.delete(it) }
            liveData.onError(e)
        }

        override fun onComplete() {
            disposable?.let { compositeDisposable.delete(it) }
            liveData.onComplete()
        }
    }
}
