/*
 * Visibility and soft keyboard helpers for views. The plain functions accept null and ignore it.
 */
package com.lijieandroid.corelib.os

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Has the same JVM signature as View.visible(), hence the JVM name.
 */
@JvmName("visibleView")
fun visible(view: View?) {
    view?.visible()
}

/**
 * Renamed for the same clash with View.gone().
 */
@JvmName("goneView")
fun gone(view: View?) {
    view?.gone()
}

/**
 * Hides the soft keyboard shown for [view]'s window.
 */
fun hideInput(view: View, context: Context) {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}
