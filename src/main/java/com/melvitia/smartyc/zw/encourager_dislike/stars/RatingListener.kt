/*
 * A callback that a ProperRatingBar calls after each tick tap, passing itself.
 */
package com.melvitia.smartyc.zw.encourager_dislike.stars

/**
 * Told when the user taps a tick of a [ProperRatingBar]; the bar's rating is already updated.
 */
interface RatingListener {
    fun onRatePicked(ratingBar: ProperRatingBar?)
}
