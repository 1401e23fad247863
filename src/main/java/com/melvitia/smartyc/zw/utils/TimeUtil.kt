/*
 * Formats elapsed seconds as minutes and seconds, and runs one shared count-up display: startTimer
 * ticks every second, writing the elapsed count into a TextView. isStart blocks a second start
 * until endTimer clears it.
 */
package com.melvitia.smartyc.zw.utils

import android.os.CountDownTimer
import android.widget.TextView

import java.text.SimpleDateFormat

object TimeUtil {

    var timer: CountDownTimer? = null

    /**
     * For 125 this gives "02:05"; minutes never wrap into hours.
     */
    fun getFormatMS(time: Int): String {
        val ss = time % 60
        val mm = time / 60

        return String.format("%02d:%02d", mm, ss)
    }

    var isStart = false

    fun startTimer(timeView: TextView) {
        // The timer is shared, so a repeated call leaves the running count alone.
        if (isStart) return
        var time = 0
        timer = object : CountDownTimer(24 * 60 * 60 * 1000L, 1000L) {
            override fun onFinish() {
            }

            override fun onTick(millisUntilFinished: Long) {
                ++time
                timeView?.let { it.text = getFormatMS(time) }
            }
        }
        timer?.start()
        isStart = true
    }

    fun endTimer() {
        isStart = false
        timer?.cancel()
    }

    fun long2HM(time:Long):String{
        return SimpleDateFormat("HH:mm").format(time)
    }
}
