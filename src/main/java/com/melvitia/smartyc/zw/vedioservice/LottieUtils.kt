/*
 * Wraps one LottieAnimationView. loadLottieFile loads an asset and returns this for chaining, then
 * loopLottie plays it and endLottie stops it.
 */
package com.melvitia.smartyc.zw.vedioservice

import android.content.Context
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

/**
 * Plays a Lottie animation from the assets in the given view.
 */
class LottieUtils(val context: Context, val lottieView: LottieAnimationView) {

    /** Loads the animation from the asset file [assetName]. */
    fun loadLottieFile(assetName: String): LottieUtils {
        lottieView.setAnimation(assetName)
        return this
    }

    /** Plays the animation over and over. */
    fun loopLottie() {
        // The repeat count is set before playing, so the animation loops without end until it is
        // cancelled.
        lottieView.repeatCount = LottieDrawable.INFINITE
        lottieView.playAnimation()
    }

    /** Stops the animation. */
    fun endLottie() {
        lottieView.cancelAnimation()
    }
}
