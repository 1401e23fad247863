/*
 * Toast helpers. Java callers must pass the duration, because the default values make no
 * overloads.
 */
package com.lijieandroid.corelib.os

import android.content.Context
import android.support.annotation.StringRes
import android.widget.Toast

fun toast(context: Context, text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, text, duration).show()
}

fun toast(context: Context, @StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(context, resId, duration).show()
}

/**
 * As an extension this compiles to the same static signature as toast(Context, CharSequence, Int),
 * so it gets another JVM name.
 */
@JvmName("contextToast")
fun Context.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    toast(this, text, duration)
}
