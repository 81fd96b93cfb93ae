/*
 * Base splash activity whose onCreate sets the layout, optionally styles the bars, optionally
 * registers with EventBus, and then calls initView followed by initListener. It forwards pause and
 * resume to IronSource and unregisters from EventBus in onDestroy.
 */
package com.ellevan.saver.base

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.gyf.immersionbar.ImmersionBar
import com.ironsource.mediationsdk.IronSource
import insta.mate.saver.story.R
import org.greenrobot.eventbus.EventBus

abstract class BaseSplashActivity : AppCompatActivity() {
    // 初始化沉浸式状态栏
    abstract fun autoInitStatusBar(): Boolean

    // 初始化EventBus服务(订阅者模式)
    abstract fun initEventBus(): Boolean

    // 初始化布局View
    abstract fun initView()

    // 初始化布局ID
    abstract fun getLayoutId(): Int

    // 初始化控件监听事件
    abstract fun initListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Comes before initView so the subclass can find its views.
        setContentView(getLayoutId())
        // Dark bar icons are used only when the default mode is exactly MODE_NIGHT_NO. Any other
        // setting, such as following the system, gives light icons.
        val nightMode = AppCompatDelegate.getDefaultNightMode()
        if (autoInitStatusBar()) {
            ImmersionBar.with(this, false)
                .statusBarColor(R.color.ac)
                .statusBarDarkFont(nightMode == AppCompatDelegate.MODE_NIGHT_NO)
                .navigationBarColor(R.color.ac)
                .navigationBarDarkIcon(nightMode == AppCompatDelegate.MODE_NIGHT_NO)
                .fullScreen(false)
                .fitsSystemWindows(true, R.color.ac)
                .init()
        }
        if (initEventBus()) {
            EventBus.getDefault().register(this)
        }
        initView()
        initListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same flag as the registration in onCreate.
        if (initEventBus()) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume are forwarded to IronSource on every lifecycle change.
        IronSource.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        IronSource.onResume(this)
    }
}
