/*
 * Confirmation popup with a title, an optional message and two buttons. Callers set the text
 * through setTitleAndContent and a listener through setOnConfirmClickListener. Each button reports
 * to that listener, if one is set, and then dismisses the popup. Both buttons ignore repeat clicks
 * that come within 500 ms of the last accepted one.
 */
package com.ellevan.saver.pop

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import insta.mate.saver.story.R

class ConfirmPop(context: Context) : BasePop(context) {
    var tvTitle: TextView? = null
    var tvContent: TextView? = null
    var btnConfirm: TextView? = null
    var btnCancel: TextView? = null

    fun setTitleAndContent(title: String, content: String) {
        tvTitle?.text = title
        tvContent?.text = content
        // Empty content hides the message view so a title-only dialog shows no blank line;
        // otherwise the view is made visible again, since the same popup may be reused.
        if(TextUtils.isEmpty(content)) tvContent?.visibility = View.GONE
        else{
            tvContent?.visibility = View.VISIBLE
        }
    }

    override fun initViews() {
        tvTitle = findViewById(R.id.r6)
        tvContent = findViewById(R.id.r5)
        btnConfirm = findViewById(R.id.q0)
        btnCancel = findViewById(R.id.pz)

        btnConfirm?.setOnClickListener(object : View.OnClickListener {
            // This state belongs to each listener object, so each button debounces on its own: a
            // click at 1000 ms after one at 600 ms is a 400 ms gap and is dropped.
            private var lastClickTime : Long = 0
            private val CLICK_INTERVAL : Long = 500

            override fun onClick(v: View?) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime > CLICK_INTERVAL) {
                    lastClickTime = currentTime
                    // The listener is read at click time, so one set after initViews still takes
                    // effect.
                    val listener = this@ConfirmPop.getOnConfirmClickListener()
                    listener?.onConfirm()
                    dismiss()
                }
            }
        })

        btnCancel?.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime : Long = 0
            private val CLICK_INTERVAL : Long = 500

            override fun onClick(v: View?) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime > CLICK_INTERVAL) {
                    lastClickTime = currentTime
                    val listener = this@ConfirmPop.getOnConfirmClickListener()
                    listener?.onCancel()
                    dismiss()
                }
            }
        })
    }

    private var listener: OnConfirmClickListener? = null
    fun getOnConfirmClickListener():OnConfirmClickListener ?{
        return listener
    }
    fun setOnConfirmClickListener(listener: OnConfirmClickListener?){
        this.listener = listener
    }
    fun interface OnConfirmClickListener {
        fun onConfirm()
        /**
         * The default body lets callers pass a lambda for onConfirm alone, since a fun interface
         * must have exactly one abstract method.
         */
        fun onCancel() {}
    }

    override fun getLayoutId(): Int {
        return R.layout.cx
    }
}
