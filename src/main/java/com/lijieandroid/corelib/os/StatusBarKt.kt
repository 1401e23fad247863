/*
 * Reads the status bar height from the platform's status_bar_height dimension.
 */
package com.lijieandroid.corelib.os

import android.content.Context
import android.support.v4.app.Fragment
import com.lijieandroid.corelib.App

/**
 * The system status bar height in pixels, or 0 when unknown.
 */
fun Context.getStatusBarHeight(): Int {
    // getIdentifier returns 0 when the name is not found, hence the fallback.
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

val Context.statusBarHeight: Int
    /**
     * On the JVM this getter would also be named getStatusBarHeight and clash with the function.
     */
    @JvmName("statusBarHeight") get() = getStatusBarHeight()

/**
 * A detached fragment has no context, so App.context is used instead.
 */
fun Fragment.getStatusBarHeight(): Int = (context ?: App.context).getStatusBarHeight()

val Fragment.statusBarHeight: Int
    @JvmName("statusBarHeight") get() = getStatusBarHeight()
