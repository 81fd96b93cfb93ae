/*
 * Shows a menu popup of five actions. Each tapped row forwards to one OptionListener callback and
 * then dismisses the popup. If no listener is set, a tap still dismisses the popup without any
 * callback. Each row debounces on its own captured timestamp, so taps on different rows are never
 * throttled against each other.
 */
package com.ellevan.saver.pop

import android.content.Context
import android.widget.TextView
import insta.mate.saver.story.R

class RecordMorePop(context: Context) : BasePop(context) {

    /**
     * Read at tap time rather than in initViews, so a listener assigned after setup still receives
     * taps.
     */
    var listener: OptionListener? = null
    /**
     * The numbered names do not follow the callback order: option1 calls onRepost, option2 onCopy,
     * option3 onShare and option4 onOpen.
     */
    private var option1Text: TextView? = null
    private var option3Text: TextView? = null
    private var option2Text: TextView? = null
    private var option4Text: TextView? = null
    private var deleteText: TextView? = null

    override fun initViews() {
        option1Text = findViewById(R.id.qr)
        option3Text = findViewById(R.id.qs)
        option2Text = findViewById(R.id.q2)
        option4Text = findViewById(R.id.qc)
        deleteText = findViewById(R.id.q3)

        val option1 = option1Text
        if (option1 != null) {
            var lastClickTime = 0L
            option1.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                // ignore repeated clicks within 500 ms
                if (currentTimeMillis - lastClickTime > 500L) {
                    // A tap 500 ms or less after the last handled tap on this row is dropped and
                    // leaves the stamp unchanged. The first tap always passes because the stamp
                    // starts at 0.
                    lastClickTime = currentTimeMillis
                    listener?.onRepost()
                    dismiss()
                }
            }
        }
        val option3 = option3Text
        if (option3 != null) {
            var lastClickTime = 0L
            option3.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 500L) {
                    lastClickTime = currentTimeMillis
                    listener?.onShare()
                    dismiss()
                }
            }
        }
        val option2 = option2Text
        if (option2 != null) {
            var lastClickTime = 0L
            option2.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 500L) {
                    lastClickTime = currentTimeMillis
                    listener?.onCopy()
                    dismiss()
                }
            }
        }
        val option4 = option4Text
        if (option4 != null) {
            var lastClickTime = 0L
            option4.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 500L) {
                    lastClickTime = currentTimeMillis
                    listener?.onOpen()
                    dismiss()
                }
            }
        }
        val delete = deleteText
        if (delete != null) {
            var lastClickTime = 0L
            delete.setOnClickListener {
                val currentTimeMillis = System.currentTimeMillis()
                if (currentTimeMillis - lastClickTime > 500L) {
                    lastClickTime = currentTimeMillis
                    // As on every row, the callback runs before dismiss is called.
                    listener?.onDelete()
                    dismiss()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.d3
    }

    /**
     * Callbacks for the five menu rows. Each is called at most once per handled tap.
     */
    interface OptionListener {
        fun onRepost()
        fun onCopy()
        fun onShare()
        fun onOpen()
        fun onDelete()
    }
}
