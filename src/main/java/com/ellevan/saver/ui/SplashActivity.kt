/*
 * Launch screen whose initView does all the work. It starts AdsManager's SDK and, unless InSaver
 * reports VIP, posts LoadAppOpenEvent on the default EventBus without subscribing to it. It then
 * hands its own intent on to MainActivity and closes.
 */
package com.ellevan.saver.ui

import android.content.Intent
import app.strings.AdsManager
import app.strings.StringDecoder
import com.ellevan.saver.InSaver
import com.ellevan.saver.base.BaseSplashActivity
import events.LoadAppOpenEvent
import insta.mate.saver.story.R
import org.greenrobot.eventbus.EventBus

class SplashActivity : BaseSplashActivity() {

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun autoInitStatusBar(): Boolean = true

    override fun initEventBus(): Boolean = false

    override fun initView() {
        AdsManager.getInstance().initSdk(this, StringDecoder.decode("", ""))
        if (!InSaver.instance.isVip) {
            InSaver.instance.appOpenManager
            EventBus.getDefault().post(LoadAppOpenEvent())
        }
        // The intent it was given (a link shared in from another app) goes on to MainActivity
        startActivity(Intent(intent).setClass(this, MainActivity::class.java))
        // Finishing takes the splash off the back stack, so Back in MainActivity doesn't come back
        // here.
        finish()
    }

    override fun initListener() {}
}
