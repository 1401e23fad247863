/*
 * Debug logging helper that writes under the RxLogUtil tag.
 */
package com.lijieandroid.corelib.utils.log

import android.util.Log

object RxLogUtil {
    fun d(msg: String) {
        Log.d("RxLogUtil", msg)
    }
}
