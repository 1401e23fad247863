/*
 * Turns a millisecond timestamp into a Chinese relative-time label. It compares the timestamp with
 * local midnight today and, for times after that, with the current clock; a top-level wrapper
 * exposes the same conversion as a plain function.
 */
package com.melvitia.smartyc.corelib.ext

import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Formats a timestamp as a short relative time ("刚刚", "1小时前", ...),
 * "昨天 HH:mm", or a full date for older times.
 */
fun Long.long2friendlyTime(): String {
    val friendlyTime: String
    val hour = 60 * 60 * 1000L
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.HOUR_OF_DAY, 0)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MINUTE, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    // Start of the current local day, in epoch milliseconds.
    val todayStart = calendar.timeInMillis

    if (this <= todayStart) {
        // Anything in the 24 hours before midnight counts as yesterday, and a time exactly at
        // midnight lands here too, giving 昨天 00:00.
        friendlyTime = if ((todayStart - this) < 24 * hour) {
            "昨天 " + SimpleDateFormat("HH:mm").format(Date(this))
        } else {
            SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(this))
        }
    } else {
        // Later times are measured against now, so a future timestamp gives a negative diff and
        // reads 刚刚.
        val diff = System.currentTimeMillis() - this
        Log.d("时间差值", diff.toString())
        when {
            diff < hour -> friendlyTime = "刚刚"
            diff >= hour && diff < 2 * hour -> friendlyTime = "1小时前"
            diff >= 2 * hour && diff < 3 * hour -> friendlyTime =
            "2小时前"
            // The bound is inclusive, so exactly 4 hours still reads 3小时前, while 4 hours plus 1 ms
            // shows the clock time.
            diff >= 3 * hour && diff <= 4 * hour -> friendlyTime =
            "3小时前"
            else -> friendlyTime = SimpleDateFormat("HH:mm").format(Date(this))
        }
    }

    return friendlyTime
}

/**
 * JvmName gives the wrapper its own JVM name, apart from the extension's.
 */
@JvmName("long2friendlyTimeOf") fun long2friendlyTime(time: Long) = time.long2friendlyTime()
