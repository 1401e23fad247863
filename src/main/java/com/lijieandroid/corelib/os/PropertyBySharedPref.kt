/*
 * Kotlin delegated property backed by SharedPreferences. Each read and write goes straight to the
 * file chosen by context and prefName, under the key name or else the property's name. The stored
 * type follows the runtime class of default when reading and of the assigned value when writing.
 * Example: var count by PropertyBySharedPref(default = 0) reads getInt("count", 0).
 */
package com.lijieandroid.corelib.os

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.lijieandroid.corelib.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property kept in SharedPreferences under [name], or the property's own name.
 *
 * Without [prefName] every property shares the default preferences file of [context]
 * (App.context when null), so the same name reads the same value from any class.
 * Types: String, Long, Int, Boolean, Float.
 */
class PropertyBySharedPref<T>(
    private val context: Context? = null,
    private val name: String? = null,
    private val prefName: String? = null,
    private val default: T
) : ReadWriteProperty<Any?, T> {

    /** Looked up on each access (the system caches it), so it follows App.context. */
    private val prefs: SharedPreferences
        get() {
            val ctx = context ?: App.context
            return if (prefName == null) PreferenceManager.getDefaultSharedPreferences(ctx)
            else ctx.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val key = name ?: property.name
        // The type comes from default, not from T, so a null default or a type outside these five
        // throws. Reading a key stored with another type makes SharedPreferences throw
        // ClassCastException.
        return when (default) {
            is String -> prefs.getString(key, default) ?: default
            is Long -> prefs.getLong(key, default)
            is Int -> prefs.getInt(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is Float -> prefs.getFloat(key, default)
            else -> throw IllegalArgumentException("PropertyBySharedPref: unsupported type for $key")
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val key = name ?: property.name
        // Assigning null throws, since it matches no branch. apply() updates memory at once and
        // writes to disk in the background, so a read right after sees the new value.
        prefs.edit().apply {
            when (value) {
                is String -> putString(key, value)
                is Long -> putLong(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                else -> throw IllegalArgumentException("PropertyBySharedPref: unsupported type for $key")
            }
        }.apply()
    }
}
