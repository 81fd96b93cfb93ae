/*
 * Debounced click that drops the user filter and reloads records from the first page into an
 * emptied list.
 */
package com.ellevan.saver.ui.fragment

import android.view.View
import com.ellevan.saver.R
import kotlin.jvm.internal.Ref
import app.util.ImageLoader

class ClearListClickListener(private val lastClickTime: Ref.LongRef, private val interval: Long, private val fragment: RecordFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime.element > interval) {
            lastClickTime.element = now
            ImageLoader.hide(fragment.requireView().findViewById(R.id.rlNormalLeft))
            fragment.currentItem = null
            fragment.recordItems?.clear()
            fragment.pageIndex = 0
            // This call runs last, so loading sees the null filter, the cleared list and page 0. A
            // null recordItems is skipped by the safe call.
            fragment.loadRecords()
        }
    }
}
