/*
 * Turns off RecyclerView item animations by installing a DefaultItemAnimator with every duration
 * set to zero and change animations off.
 */
package app.util

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

class RecyclerTweaks {
    companion object {
        fun disableAnimations(recyclerView: RecyclerView?) {
            if (recyclerView == null) return
            // A fresh DefaultItemAnimator is installed first, so the later SimpleItemAnimator cast
            // cannot fail whatever animator was set before.
            recyclerView.itemAnimator = DefaultItemAnimator()
            recyclerView.itemAnimator?.addDuration = 0
            recyclerView.itemAnimator?.changeDuration = 0
            recyclerView.itemAnimator?.moveDuration = 0
            recyclerView.itemAnimator?.removeDuration = 0
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }
}
