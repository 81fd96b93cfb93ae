package helper

import android.view.View

// A click listener that ignores clicks within interval ms of the last one it let through
fun View.singleClick(interval: Long, action: (View) -> Unit) {
    var lastClickTime = 0L
    setOnClickListener {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > interval) {
            lastClickTime = currentTime
            action(it)
        }
    }
}
