/*
 * Adapts the backend envelope to HttpResult, so the shared HTTP layer can read its data, success
 * flag and message without knowing the field names.
 */
package com.melvitia.smartyc.corelib.http

import com.lijieandroid.corelib.http.HttpResult

/**
 * The envelope of every backend answer: {"code": "SUCCESS" or an error code, "msg": ..., "data": ...}.
 * A failure's message reads "CODE:msg", as HttpErrorHandle splits it.
 */
data class YcResult<T>(
        var code: String? = null,
        var msg: String? = null,
        var data: T? = null
) : HttpResult<T> {

    override fun obtainData(): T? = data

    /**
     * This is a case-sensitive match, and a null code counts as failure.
     */
    override fun obtainIsSuccess(): Boolean = code == SUCCESS

    /**
     * A missing part prints as "null".
     */
    override fun obtainMessage(): String = "$code:$msg"

    companion object {
        const val SUCCESS = "SUCCESS"
    }
}
