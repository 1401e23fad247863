/*
 * Gives the screen width and converts dp to pixels from the current display metrics.
 */
package fendeto.atputian.com.zhengwu.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * Screen measures. A null context falls back to the system's display metrics.
 */
class ScanUtil(private val context: Context?) {

    /**
     * Read again on every access, so a change in configuration is picked up.
     */
    private val metrics: DisplayMetrics
        get() = (context?.resources ?: Resources.getSystem()).displayMetrics

    /** Screen width in pixels. */
    val screenWidth: Int
        get() = metrics.widthPixels

    /** dp to px, rounded. */
    fun dip2px(dpValue: Float): Int = (dpValue * metrics.density + 0.5f).toInt()
}
