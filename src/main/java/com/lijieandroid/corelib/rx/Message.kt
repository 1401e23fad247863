package com.lijieandroid.corelib.rx

/**
 * An event on [RxBus]: subscribers pick it by [code].
 */
class Message(val code: Int, val data: Any) {

    /** Payload for events that carry nothing. */
    class Empty
}
