/*
 * Debounced click that opens the main app through IntentSharer, using the fragment's context.
 */
package com.ellevan.saver.ui.fragment

import android.view.View
import kotlin.jvm.internal.Ref
import app.util.IntentSharer

class LaunchAppClickListener(
    private val lastClickTime: Ref.LongRef,
    private val interval: Long,
    private val fragment: HomeFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime.element > interval) {
            lastClickTime.element = currentTime
            val context = fragment.context
            // A click while the fragment has no context still resets the timer but launches
            // nothing.
            if (context != null) {
                IntentSharer.launchMainApp(context)
            }
        }
    }
}
