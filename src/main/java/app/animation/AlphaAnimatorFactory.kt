/*
 * Builds one 300 ms linear fade that animates a view's alpha from startAlpha (default 0) up to
 * fully opaque, and returns it to callers in a one-element array.
 */
package app.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.LinearInterpolator

class AlphaAnimatorFactory @JvmOverloads constructor(private val startAlpha: Float = 0f) : AnimatorFactory {

    override fun createAnimators(view: View): Array<Animator> {
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1f).apply {
            duration = 300
            interpolator = LinearInterpolator()
        }
        return arrayOf(alphaAnimator)
    }
}
