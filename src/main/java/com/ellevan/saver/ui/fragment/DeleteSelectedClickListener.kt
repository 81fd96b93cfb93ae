/*
 * Debounced delete button: a click more than interval ms after the last accepted one records its
 * time and calls fragment.deleteSelected; earlier clicks are ignored.
 */
package com.ellevan.saver.ui.fragment

import android.view.View
import kotlin.jvm.internal.Ref

class DeleteSelectedClickListener(private val lastClickTime: Ref.LongRef, private val interval: Long, private val fragment: RecordFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime.element > interval) {
            lastClickTime.element = now
            fragment.deleteSelected()
        }
    }
}
