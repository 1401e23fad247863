/*
 * Copies the RatingBar value into a shared Ref cell, truncated to an Int (2.5 becomes 2), for
 * RatingSubmitConsumer to send.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.util.Log
import android.widget.RatingBar

import kotlin.jvm.internal.Ref

class PlatformServiceRatingListener(private val platformService: Ref.ObjectRef<Int>) :RatingBar.OnRatingBarChangeListener {
    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        Log.d("IMADAPTER", "平台服务${rating}")
        platformService.element = rating.toInt()
    }
}
