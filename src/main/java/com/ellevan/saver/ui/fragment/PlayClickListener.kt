/*
 * Debounced play button for HomeFragment: a click more than interval ms after the last accepted
 * one hands the current values of fragment.itemMap to TiktokActivity as a single record.
 */
package com.ellevan.saver.ui.fragment

import android.view.View
import com.ellevan.saver.InSaver
import com.ellevan.saver.bean.logic.RecordItem
import com.ellevan.saver.ui.TiktokActivity
import kotlin.jvm.internal.Ref

/**
 * Puts all items of the fragment's map into one record and opens [TiktokActivity] with it.
 */
class PlayClickListener(
    private val lastClickTime: Ref.LongRef,
    private val interval: Long,
    private val fragment: HomeFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime.element > interval) {
            lastClickTime.element = now
            val context = fragment.context
            val pairs = fragment.itemMap
            // With no context, or a null or empty map, the click is still counted but nothing
            // opens.
            if (context != null && pairs != null && pairs.isNotEmpty()) {
                val recordItem = RecordItem()
                recordItem.items = pairs.values.toMutableList()
                val items = mutableListOf<RecordItem>()
                items.add(recordItem)
                // The list travels through InSaver.instance.recordItems, replacing the previous
                // one, since start takes only two numbers.
                InSaver.instance.recordItems = items
                TiktokActivity.start(context, 0, 0)
            }
        }
    }
}
