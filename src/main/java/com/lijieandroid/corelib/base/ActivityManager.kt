/*
 * Lifecycle callbacks registered by App drive current: a resume sets it and a pause clears it. The
 * other callbacks do nothing, so a stopped or destroyed activity is never recorded.
 */
package com.lijieandroid.corelib.base

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the activities' lifecycle so that [current] is the activity in front, or null.
 */
object ActivityManager : Application.ActivityLifecycleCallbacks {

    var current: Activity? = null
        private set

    override fun onActivityResumed(activity: Activity) {
        current = activity
    }

    override fun onActivityPaused(activity: Activity) {
        // Cleared only if the paused activity is still the current one, so a pause that arrives
        // after another activity resumed leaves that one in place.
        if (current === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
