/*
 * Opens SubScribeActivity from a HomeFragment on click. It ignores clicks within interval ms of
 * the last accepted one and does nothing when the fragment has no context.
 */
package com.ellevan.saver.ui.fragment

import android.content.Intent
import android.view.View
import com.ellevan.saver.ui.SubScribeActivity
import kotlin.jvm.internal.Ref

class SubscribeClickListener(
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
                fragment.startActivity(Intent(context, SubScribeActivity::class.java))
            }
        }
    }
}
