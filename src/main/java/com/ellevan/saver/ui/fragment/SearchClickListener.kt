/*
 * Debounced search click that reads etInput, trims it and hands the text to HomeFragment.parseUrl.
 */
package com.ellevan.saver.ui.fragment

import android.view.View
import android.widget.EditText
import com.ellevan.saver.R
import kotlin.jvm.internal.Ref

class SearchClickListener(private val lastClickTime: Ref.LongRef, private val interval: Long, private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime.element > interval) {
            lastClickTime.element = now
            // Surrounding spaces and line breaks are stripped, and no emptiness check happens
            // before parseUrl.
            val inputText: String = fragment.requireView().findViewById<EditText>(R.id.etInput).text.toString().trim()
            fragment.parseUrl(inputText)
        }
    }
}
