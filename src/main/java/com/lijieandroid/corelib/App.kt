/*
 * Sets App.context before calling super.onCreate(), so code run from there can already read it,
 * then registers ActivityManager for lifecycle callbacks.
 */
package com.lijieandroid.corelib

import android.app.Application
import android.content.Context
import com.lijieandroid.corelib.base.ActivityManager

/**
 * The library's Application: keeps the application context and the activity in front.
 */
open class App : Application() {

    companion object {
        lateinit var context: Context
    }

    override fun onCreate() {
        context = this
        super.onCreate()
        registerActivityLifecycleCallbacks(ActivityManager)
    }
}
