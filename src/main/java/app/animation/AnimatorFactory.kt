/*
 * Defines the contract for building the animators to apply to a given view.
 */
package app.animation

import android.animation.Animator
import android.view.View

interface AnimatorFactory {
    fun createAnimators(view: View): Array<Animator>
}
