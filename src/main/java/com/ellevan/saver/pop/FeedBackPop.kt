/*
 * Centred feedback popup with a text field, a close icon and a submit button. Submit trims the
 * text and shows an error toast when the result is empty. Otherwise it passes the text to
 * DeviceInfoReporter.report, shows a confirmation toast and dismisses the popup. On dismiss the
 * soft keyboard is hidden and focus is cleared before the base dismissal runs.
 */
package com.ellevan.saver.pop

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.util.DeviceInfoReporter
import app.util.ToastHelper
import com.blankj.utilcode.util.KeyboardUtils
import insta.mate.saver.story.R

class FeedBackPop(context: Context) : BasePop(context) {
    var ivClose: ImageView? =null
    var etContent: EditText? = null
    var btnSubmit: TextView? = null
    override fun getLayoutId(): Int {
        return R.layout.cy
    }

    override fun initViews() {
        setGravity(Gravity.CENTER)
        // Lets the popup adjust its position to the soft keyboard while the text field is being
        // edited.
        setKeyboardAdaptive(true)
        ivClose = findViewById(R.id.gw)
        etContent = findViewById(R.id.eu)
        btnSubmit = findViewById(R.id.r1)

        ivClose?.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime : Long = 0
            private val CLICK_INTERVAL : Long = 500
            override fun onClick(v: View?) {
                val currentTime = System.currentTimeMillis()
                // Clicks less than 500 ms after the last accepted one are ignored; this timer is
                // separate from the submit button's timer.
                if (currentTime - lastClickTime > CLICK_INTERVAL) {
                    lastClickTime = currentTime
                    dismiss()
                }
            }
        })

        btnSubmit?.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime : Long = 0
            private val CLICK_INTERVAL : Long = 500
            override fun onClick(v: View?) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime > CLICK_INTERVAL) {
                    lastClickTime = currentTime

                    // Because of the trim, input made only of spaces counts as empty and triggers
                    // the error toast.
                    var content : String? = etContent?.text?.toString()?.trim()
                    context?.let {
                        if(TextUtils.isEmpty(content)){
                            ToastHelper.showToast(it.getString(R.string.e0))
                        }else{
                            // The value is non-null here because isEmpty returned false, which
                            // rules out null.
                            DeviceInfoReporter.report(content!!)
                            ToastHelper.showToast(it.getString(R.string.hj))

                            dismiss()
                        }
                    }
                }

            }
        })
    }

    override fun onDismiss() {
        // Keyboard hiding is wrapped so that a failure there is only logged and never blocks
        // super.onDismiss.
        try {
            etContent?.let {
                KeyboardUtils.hideSoftInput(it)
                it.clearFocus()
            }
        }catch (e:Exception){e.printStackTrace()}
        super.onDismiss()
    }
}
