/*
 * A LinearLayout that creates totalTicks ImageViews once in init and keeps their images in step
 * with rating. Every assignment to rating clamps it and calls redraw, whether it comes from a tap,
 * from init or from outside. A tap sets the rating first and only then calls the listener, so the
 * listener reads the new value.
 */
package com.melvitia.smartyc.zw.encourager_dislike.stars

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.melvitia.smartyc.zw.R

/**
 * A row of tappable ticks (stars, flowers, ...). Tapping the n-th tick sets [rating] to n, draws the
 * first n ticks with the selected drawable and the rest with the normal one, then tells the listener.
 *
 * Attributes: prb_totalTicks (5), prb_defaultRating (0), prb_tickNormalDrawable,
 * prb_tickSelectedDrawable, prb_tickSpacing.
 */
class ProperRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val totalTicks: Int
    private val tickNormalDrawable: Drawable?
    private val tickSelectedDrawable: Drawable?
    private var listener: RatingListener? = null

    /**
     * Number of selected ticks, kept within 0..totalTicks.
     */
    var rating: Int = 0
        set(value) {
            field = value.coerceIn(0, totalTicks)
            redraw()
        }

    init {
        orientation = HORIZONTAL
        val a = context.obtainStyledAttributes(attrs, R.styleable.ProperRatingBar, defStyleAttr, 0)
        // At least one tick is always created, even if the attribute gives 0 or less.
        totalTicks = a.getInt(R.styleable.ProperRatingBar_prb_totalTicks, 5).coerceAtLeast(1)
        val defaultRating = a.getInt(R.styleable.ProperRatingBar_prb_defaultRating, 0)
        tickNormalDrawable = a.getDrawable(R.styleable.ProperRatingBar_prb_tickNormalDrawable)
        tickSelectedDrawable = a.getDrawable(R.styleable.ProperRatingBar_prb_tickSelectedDrawable)
        val tickSpacing = a.getDimensionPixelSize(R.styleable.ProperRatingBar_prb_tickSpacing, 0)
        a.recycle()

        for (i in 0 until totalTicks) {
            val tick = ImageView(context)
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            // Spacing goes only between ticks, never before the first one.
            if (i > 0) params.leftMargin = tickSpacing
            tick.setOnClickListener {
                // A tap never clears the rating to 0. With rating 3, tapping the third tick keeps
                // 3 and still calls the listener.
                rating = i + 1
                listener?.onRatePicked(this)
            }
            addView(tick, params)
        }
        // This runs after the ticks exist, so redraw reaches them; with 5 ticks, a default of 7
        // becomes 5.
        rating = defaultRating
    }

    fun setListener(listener: RatingListener?) {
        this.listener = listener
    }

    private fun redraw() {
        for (i in 0 until childCount) {
            // Each tick gets its own copy, so the ticks do not share drawable state.
            val drawable = if (i < rating) tickSelectedDrawable else tickNormalDrawable
            (getChildAt(i) as ImageView).setImageDrawable(drawable?.constantState?.newDrawable()?.mutate() ?: drawable)
        }
    }
}
