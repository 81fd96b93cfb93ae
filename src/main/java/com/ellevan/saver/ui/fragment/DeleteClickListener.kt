/*
 * Debounced click that opens a centered ConfirmPop titled with the cm string; confirming runs
 * CancelEditConfirmListener on the same fragment.
 */
package com.ellevan.saver.ui.fragment

import android.content.Context
import android.view.Gravity
import android.view.View
import com.ellevan.saver.pop.ConfirmPop
import insta.mate.saver.story.R
import kotlin.jvm.internal.Ref

class DeleteClickListener(private val lastClickTime: Ref.LongRef, private val interval: Long, private val fragment: RecordFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime.element > interval) {
            lastClickTime.element = now
            val ctx: Context? = fragment.context
            // The context is null once the fragment is detached. In that case the click still
            // updates the debounce time, but no popup appears.
            if (ctx != null) {
                val pop = ConfirmPop(ctx)
                pop.setGravity(Gravity.CENTER)
                pop.setTitleAndContent(fragment.getString(R.string.cm), "")
                pop.setOnConfirmClickListener(CancelEditConfirmListener(fragment))
                pop.showPopupWindow()
            }
        }
    }
}
