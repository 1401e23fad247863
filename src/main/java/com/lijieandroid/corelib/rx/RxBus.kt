/*
 * App-wide publish-subscribe channel: post pushes a Message only to subscribers present at that
 * moment. The cast to T is unchecked, so a wrong T fails where the subscriber uses the value.
 */
package com.lijieandroid.corelib.rx

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * A global event bus; not sticky, so only current subscribers get a message.
 */
object RxBus {

    /**
     * Serialized, so post may be called from several threads at once.
     */
    private val bus = PublishSubject.create<Message>().toSerialized()

    fun post(message: Message) {
        bus.onNext(message)
    }

    /**
     * The payloads of the messages with this code, cast to T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> toObservable(code: Int): Observable<T> =
        bus.filter { it.code == code }.map { it.data as T }
}
