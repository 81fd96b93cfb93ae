/*
 * Puts clipboard text, trimmed of surrounding whitespace, into the etInput field of a HomeFragment
 * on a debounced click. It then hides the soft keyboard and clears the field's focus.
 */
package com.ellevan.saver.ui.fragment

import android.view.View
import android.widget.EditText
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.ellevan.saver.R
import kotlin.jvm.internal.Ref

class PasteClickListener(
    private val lastClickTime: Ref.LongRef,
    private val interval: Long,
    private val fragment: HomeFragment,
) : View.OnClickListener {

    override fun onClick(v: View) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime.element > interval) {
            lastClickTime.element = currentTime
            val etInput = fragment.view?.findViewById<EditText>(R.id.etInput)
            etInput?.setText(ClipboardUtils.getText().toString().trim())
            try {
                // A missing view makes the !! throw. The catch logs it, so clearFocus is skipped
                // as well.
                KeyboardUtils.hideSoftInput(fragment.view?.findViewById<EditText>(R.id.etInput)!!)
                fragment.view?.findViewById<EditText>(R.id.etInput)?.clearFocus()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
