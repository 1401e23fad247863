/*
 * Keeps StatusObserver subscribers in a side map next to LiveData's own registry and sends them
 * start, error and complete events on the main looper.
 */
package com.lijieandroid.corelib.base

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.os.Handler
import android.os.Looper

/**
 * A MutableLiveData that also carries start/error/complete to its [StatusObserver]s.
 *
 * The status events are posted to the main thread like postValue, so a value posted before
 * onComplete() reaches an active observer before the completion.
 */
open class StatusLiveData<T> : MutableLiveData<T>() {

    private val mainHandler = Handler(Looper.getMainLooper())

    /** Touched on the main thread only; the owner is null for observeForever. */
    private val statusObservers = LinkedHashMap<StatusObserver<T>, LifecycleOwner?>()

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        super.observe(owner, observer)
        // An owner that is already destroyed is not recorded, just as LiveData ignores observe
        // calls from it.
        if (observer is StatusObserver<T> && owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            statusObservers[observer] = owner
        }
    }

    override fun observeForever(observer: Observer<T>) {
        super.observeForever(observer)
        if (observer is StatusObserver<T>) statusObservers[observer] = null
    }

    override fun removeObserver(observer: Observer<T>) {
        super.removeObserver(observer)
        statusObservers.remove(observer)
    }

    fun onStart() = dispatch { it.onStart() }

    fun onError(error: Throwable) = dispatch { it.onError(error) }

    fun onComplete() = dispatch { it.onComplete() }

    private fun dispatch(event: (StatusObserver<T>) -> Unit) {
        mainHandler.post {
            // Only destroyed owners are skipped, so a stopped owner gets status events at once
            // while its value waits until it is active again. filterValues builds a new map, so
            // removing an observer from inside an event does not disturb this loop.
            statusObservers.filterValues { it == null || it.lifecycle.currentState != Lifecycle.State.DESTROYED }
                .keys.forEach(event)
        }
    }
}
