/*
 * Radio button that bounces its top compound drawable when checked by animating the drawable's
 * level, and resets it to 9000 when unchecked. The listener is set after inflation, so any later
 * setOnCheckedChangeListener call replaces it.
 */
package com.melvitia.smartyc.gz.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.RadioButton

class ZoomInRadioButton : RadioButton {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Index 1 is the top drawable; starting at 9000 matches the level the check animation ends
        // on.
        val drawable = compoundDrawables[1]
        drawable.current.level = 9000
        setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                val drawable = compoundDrawables[1]
                val current = drawable.current
                // Animate the top drawable's level to give a bounce effect on check
                val valueAnimator = ValueAnimator.ofInt( 6000,10000,7000,9000)
                // Over 500 ms the level goes 6000, up to 10000, down to 7000, then 9000.
                valueAnimator.duration = 500
                valueAnimator.addUpdateListener {
                    current.level = it.animatedValue as Int
                }
                valueAnimator.start()
            } else {
                val drawable = compoundDrawables[1]
                val current = drawable.current
                current.level = 9000
            }
        }
    }
}
