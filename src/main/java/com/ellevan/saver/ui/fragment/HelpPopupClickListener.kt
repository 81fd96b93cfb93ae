/*
 * Shows the help popup of a HomeFragment on a debounced click, but only while the fragment is
 * attached to a context.
 */
package com.ellevan.saver.ui.fragment

import android.view.Gravity
import android.view.View
import com.ellevan.saver.pop.HelpPop
import kotlin.jvm.internal.Ref

class HelpPopupClickListener(
    private val lastClickTime: Ref.LongRef,
    private val interval: Long,
    private val fragment: HomeFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime.element > interval) {
            lastClickTime.element = currentTime
            val context = fragment.context
            if (context != null) {
                // The HelpPop is created once and stored on the fragment. Later clicks reuse it,
                // and only the first click sets its bottom gravity.
                if (fragment.helpPop == null) {
                    fragment.helpPop = HelpPop(context)
                    fragment.helpPop?.setGravity(Gravity.BOTTOM)
                }
                fragment.helpPop?.showPopupWindow()
            }
        }
    }
}
