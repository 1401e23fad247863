/*
 * Keeps a list of steps, each a map from view property to target value plus a duration, and the
 * builder calls write into the last step. start turns each non-empty step into an AnimatorSet of
 * parallel ObjectAnimators and plays those sets one after another.
 */
package com.melvitia.smartyc.zw.animation_util.additive_animator

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.util.Property
import android.view.View

/**
 * Chains property animations of one view: the calls before [then] form a step, and the steps play
 * one after another from wherever the previous step left the view, once [start] is called.
 *
 * `AdditiveAnimator.animate(view).scale(1.2f).setDuration(100).then().scale(1.0f).setDuration(100).start()`
 */
class AdditiveAnimator private constructor(private val view: View) {

    private class Step {
        val targets = LinkedHashMap<Property<View, Float>, Float>()
        var duration = DEFAULT_DURATION
    }

    private val steps = mutableListOf(Step())

    /** Scales the view to [scale] on both axes in the current step. */
    fun scale(scale: Float): AdditiveAnimator {
        // Setting the same property again within a step overwrites the earlier target.
        steps.last().targets[View.SCALE_X] = scale
        steps.last().targets[View.SCALE_Y] = scale
        return this
    }

    /** Duration of the current step, in milliseconds. */
    fun setDuration(duration: Long): AdditiveAnimator {
        steps.last().duration = duration
        return this
    }

    /** Starts a new step that plays after the ones before it. */
    fun then(): AdditiveAnimator {
        steps.add(Step())
        return this
    }

    fun start() {
        // Empty steps, such as one left by then() with nothing after it, are dropped. For example,
        // scale(1.2).setDuration(100).then().scale(1.0).setDuration(100) gives two 100 ms sets,
        // 200 ms in all. Steps are never cleared, so another start() replays them all.
        val animators: List<Animator> = steps.filter { it.targets.isNotEmpty() }.map { step ->
            AnimatorSet().apply {
                // A single target value animates from the property's value when the step begins.
                playTogether(step.targets.map { (property, value) ->
                    ObjectAnimator.ofFloat(view, property, value)
                })
                duration = step.duration
            }
        }
        // With no targets at all, nothing is started.
        if (animators.isEmpty()) return
        AnimatorSet().apply {
            playSequentially(animators)
            start()
        }
    }

    companion object {
        const val DEFAULT_DURATION = 300L

        @JvmStatic
        fun animate(view: View): AdditiveAnimator = AdditiveAnimator(view)
    }
}
