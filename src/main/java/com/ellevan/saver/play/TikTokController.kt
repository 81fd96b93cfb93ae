package com.ellevan.saver.play

import android.content.Context
import xyz.doikki.videoplayer.controller.BaseVideoController

// a controller without a layout of its own: the page's TikTokView is its only component
class TikTokController(context: Context) : BaseVideoController(context) {
    override fun getLayoutId(): Int = 0
}
