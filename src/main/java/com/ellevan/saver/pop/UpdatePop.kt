/*
 * Shows the content text from an UpdateBean and opens its download URL. initViews centers the
 * popup, blocks outside touches and finds the views. showUpdateInfo must run afterwards, because
 * it fills the text and is the only place the click listeners are attached.
 */
package com.ellevan.saver.pop

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.ellevan.saver.bean.api.UpdateBean
import insta.mate.saver.story.R
import app.strings.StringDecoder

class UpdatePop(context: Context) : BasePop(context) {

    @JvmField var updateButton: TextView? = null
    @JvmField var contentView: TextView? = null
    @JvmField var closeView: ImageView? = null

    override fun getLayoutId(): Int = R.layout.d6

    override fun initViews() {
        setGravity(Gravity.CENTER)
        setOutSideTouchable(false)
        contentView = findViewById(R.id.qd)
        updateButton = findViewById(R.id.r_)
        closeView = findViewById(R.id.gw)
    }

    fun showUpdateInfo(bean: UpdateBean) {
        contentView?.text = bean.info.content

        // An enforce value of 1 hides the close button, and any other value shows it.
        if (bean.info.enforce == 1) {
            closeView?.visibility = View.GONE
        } else {
            closeView?.visibility = View.VISIBLE
        }

        // Both listeners ignore clicks repeated within 500 ms
        updateButton?.setOnClickListener(object : View.OnClickListener {
            // Each listener object keeps its own last-click time, so the two buttons are throttled
            // separately. For example, with taps at 1000 ms and 1400 ms only the first runs, and a
            // tap at 1600 ms runs again.
            private var lastClickTime = 0L
            override fun onClick(view: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime > 500) {
                    lastClickTime = currentTime
                    // The intent targets bean.info.downloadurl, using an action string taken from
                    // StringDecoder.
                    val intent = Intent(StringDecoder.decode("", ""), Uri.parse(bean.info.downloadurl))
                    if (intent.resolveActivity(context.packageManager) == null) {
                        context.startActivity(Intent.createChooser(intent, StringUtils.getString(R.string.hk)))
                    } else {
                        context.startActivity(intent)
                    }
                }
            }
        })

        closeView?.setOnClickListener(object : View.OnClickListener {
            private var lastClickTime = 0L
            override fun onClick(view: View) {
                val currentTime = System.currentTimeMillis()
                if (currentTime - lastClickTime > 500) {
                    lastClickTime = currentTime
                    dismiss()
                }
            }
        })
    }
}
