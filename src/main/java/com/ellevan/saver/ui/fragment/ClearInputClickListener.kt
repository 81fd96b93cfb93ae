/*
 * Empties the etInput field of a HomeFragment on click, ignoring clicks within interval ms of the
 * last accepted one. requireView throws if the fragment has no view.
 */
package com.ellevan.saver.ui.fragment

import android.view.View
import android.widget.EditText
import com.ellevan.saver.R
import kotlin.jvm.internal.Ref

class ClearInputClickListener(
    private val lastClickTime: Ref.LongRef,
    private val interval: Long,
    private val fragment: HomeFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime.element > interval) {
            lastClickTime.element = currentTime
            fragment.requireView().findViewById<EditText>(R.id.etInput).setText("")
        }
    }
}
