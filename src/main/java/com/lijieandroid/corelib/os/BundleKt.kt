/*
 * Builds a Bundle from key-value pairs, choosing the typed put for each pair from the value's
 * runtime class.
 */
package com.lijieandroid.corelib.os

import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * A Bundle with a typed put per pair, so getIntExtra, getParcelableExtra... read the values back.
 * A null value is stored as a null String.
 */
fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = Bundle(pairs.size).apply {
    for ((key, value) in pairs) {
        // Order matters: String is tested before CharSequence and Parcelable before Serializable,
        // so a value of both types gets the more specific put. A Short or Byte falls through to
        // putSerializable, and any other type throws.
        when (value) {
            null -> putString(key, null)
            is String -> putString(key, value)
            is CharSequence -> putCharSequence(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Boolean -> putBoolean(key, value)
            is Float -> putFloat(key, value)
            is Double -> putDouble(key, value)
            is Parcelable -> putParcelable(key, value)
            is Serializable -> putSerializable(key, value)
            else -> throw IllegalArgumentException("bundleOf: unsupported type ${value.javaClass.name} for \"$key\"")
        }
    }
}
