/*
 * Shared base for popups: construction sets bottom gravity, a background colour and content
 * inflated from getLayoutId, then lets the subclass bind its views in initViews.
 */
package com.ellevan.saver.pop

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import app.strings.StringDecoder
import razerdp.basepopup.BasePopupWindow

abstract class BasePop(context: Context) : BasePopupWindow(context) {
    var mContext: Context
    fun setGravity(gravity: Int) {
        setPopupGravity(gravity)
    }

    abstract fun initViews()
    abstract fun getLayoutId(): Int

    init {
        mContext = context
        setPopupGravity(Gravity.BOTTOM)
        setBackgroundColor(Color.parseColor(StringDecoder.decode("", "")))
        setContentView(createPopupById(getLayoutId()))
        // Runs after setContentView so that findViewById in subclasses can locate the inflated
        // views.
        initViews()
        setOverlayNavigationBar(false)
        setOverlayStatusbar(false)
    }
}
