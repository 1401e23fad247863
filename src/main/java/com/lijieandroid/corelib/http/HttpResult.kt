/*
 * Fields every server reply envelope exposes: payload, success flag and message.
 */
package com.lijieandroid.corelib.http

/**
 * The envelope of a server reply, read by [HttpResultHandle].
 */
interface HttpResult<T> {
    fun obtainData(): T?
    fun obtainIsSuccess(): Boolean
    fun obtainMessage(): String?
}
