/*
 * Copies the RatingBar value into a shared Ref cell, truncated to an Int (5.0 becomes 5), for
 * RatingSubmitConsumer to send.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.util.Log
import android.widget.RatingBar

import kotlin.jvm.internal.Ref

class ServiceQualityRatingListener(private val serviceQuality: Ref.ObjectRef<Int>) :RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        Log.d("IMADAPTER", "服务质量$rating")
        serviceQuality.element = rating.toInt()
    }
}
