/*
 * Copies the RatingBar value into a shared Ref cell, truncated to an Int (4.5 becomes 4), for
 * RatingSubmitConsumer to send.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.util.Log
import android.widget.RatingBar

import kotlin.jvm.internal.Ref

class HandlingSpeedRatingListener(private val handlingSpeed: Ref.ObjectRef<Int>) :RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        Log.d("IMADAPTER", "办理速度${rating}")
        handlingSpeed.element = rating.toInt()
    }
}
