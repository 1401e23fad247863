/*
 * Unit, colour and date helpers. The ones that read App.context work only after App.onCreate has
 * run.
 */
package com.lijieandroid.corelib.number

import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import com.lijieandroid.corelib.App
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats these epoch milliseconds in the default time zone.
 */
fun Long.toTimeString(pattern: String = "yyyy-MM-dd HH:mm"): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))

/**
 * A colour resource id to its ARGB value.
 */
fun Int.toColor(): Int = ContextCompat.getColor(App.context, this)

/**
 * Int.toColor() also compiles to a static method taking one int, so this one is renamed on the
 * JVM.
 */
@JvmName("colorOf")
fun toColor(@ColorRes resId: Int): Int = resId.toColor()

/**
 * Example: 8f.dpToPx() on a 2.0-density screen gives 16f, and the result is not rounded.
 */
fun Float.dpToPx(): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, App.context.resources.displayMetrics)

fun Float.spToPx(): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, App.context.resources.displayMetrics)
