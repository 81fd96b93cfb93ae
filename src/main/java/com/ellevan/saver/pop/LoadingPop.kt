/*
 * Shows a loading popup with a settable message that back presses and outside taps can't close.
 */
package com.ellevan.saver.pop

import android.content.Context
import android.widget.TextView
import insta.mate.saver.story.R

class LoadingPop(context: Context) : BasePop(context) {
    private var messageText: TextView? = null

    override fun getLayoutId(): Int = R.layout.d4

    override fun initViews() {
        setBackPressEnable(false)
        setOutSideTouchable(false)
        messageText = findViewById(R.id.r3)
    }

    fun setMessage(message: String) {
        // Has no effect if called before initViews binds messageText.
        messageText?.text = message
    }
}
