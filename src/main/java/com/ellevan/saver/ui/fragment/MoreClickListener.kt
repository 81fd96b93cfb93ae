/*
 * Debounced click that merges all itemMap values into one new RecordItem and shows HomeFragment's
 * record-more popup for it, anchored at ivMore.
 */
package com.ellevan.saver.ui.fragment

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.ellevan.saver.R
import com.ellevan.saver.bean.logic.RecordItem
import kotlin.jvm.internal.Ref

class MoreClickListener(private val lastClickTime: Ref.LongRef, private val interval: Long, private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime.element > interval) {
            lastClickTime.element = now
            val ctx: Context? = fragment.context
            val map = fragment.itemMap
            // A missing context, or a null or empty itemMap, skips the popup.
            if (ctx != null && map != null && map.isNotEmpty()) {
                // 将当前结果合并为一个 RecordItem
                val mixed = RecordItem()
                // toMutableList copies the values, so a map of three entries gives three items in
                // the map's iteration order.
                mixed.items = map.values.toMutableList()
                val anchor: ImageView = fragment.requireView().findViewById(R.id.ivMore)
                fragment.showRecordMorePop(anchor, mixed)
            }
        }
    }
}
