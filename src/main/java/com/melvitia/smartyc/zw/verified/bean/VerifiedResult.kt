/*
 * Wraps a coded response so that HttpResult callers can read its payload, success flag and
 * message.
 */
package com.melvitia.smartyc.zw.verified.bean

import com.lijieandroid.corelib.http.HttpResult

data class VerifiedResult<T>(
    var code: Int,
    var msg: String,
    var data: T?
): HttpResult<T> {

    override fun obtainData(): T? = data

    /**
     * Success needs both code 200 and a non-null payload, so a 200 with null data counts as
     * failure.
     */
    override fun obtainIsSuccess(): Boolean =  code == 200 && data != null

    override fun obtainMessage(): String = msg
}
