/*
 * Runs the settings screen. Each control saves an integer choice through SPUtils and copies the
 * same integer onto a field of the InSaver.instance singleton. initView reads the skin choice from
 * preferences and every other choice from the InSaver fields to preset the controls. Radio groups
 * react to checked-state changes, while switches and rows use click listeners guarded by a
 * separate 500 ms debounce per view. Picking a skin applies the night mode, relaunches
 * SplashActivity and closes MainActivity. onResume re-checks the battery-optimization exemption
 * each time the screen comes back, and every launch in this class goes through the companion's
 * safeStartActivity.
 */
package com.ellevan.saver.ui

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatDelegate
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ThreadUtils
import com.safedk.android.utils.Logger
import com.ellevan.saver.InSaver
import com.ellevan.saver.R as SaverR
import com.ellevan.saver.base.BaseActivity
import com.ellevan.saver.pop.ConfirmPop
import com.ellevan.saver.pop.FeedBackPop
import com.ellevan.saver.pop.RatePop
import event.ClearBrowserCacheEvent
import insta.mate.saver.story.R
import org.greenrobot.eventbus.EventBus
import app.strings.StringDecoder
import app.util.ImageLoader

class SettingActivity: BaseActivity() {

    override fun autoInitStatusBar(): Boolean = true

    override fun getLayoutId(): Int = R.layout.a5

    override fun initEventBus(): Boolean = false

    override fun initListener() {
        // Each view ignores clicks that come within 500 ms of its own last accepted click.
        var backClickTime = 0L
        // The timestamp is captured by the lambda, so it persists between clicks. Starting at 0
        // means the first click is always accepted. With an accepted click at t=1000, a click at
        // 1400 (gap 400) or 1500 (gap exactly 500) is dropped, and a click at 1501 passes.
        findViewById<ImageView?>(SaverR.id.ivBack)?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - backClickTime > 500) {
                backClickTime = currentClickTime
                finish()
            }
        }

        // The checked-change listener also fires when check() is called in code on a different
        // button. So the skin presets in initView only stay passive if they run before this
        // listener is attached.
        findViewById<android.widget.RadioGroup>(SaverR.id.rgSkin)?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                SaverR.id.rbSkinNormal -> {
                    // The choice is saved before the mode is applied, so the stored value already
                    // matches the mode the restarted screens start with.
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 0)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    // goToSplash starts SplashActivity and finishes this screen. MainActivity is
                    // then closed too, so the back stack holds only activities created after the
                    // mode change.
                    goToSplash()
                    ActivityUtils.finishActivity(MainActivity::class.java, true)
                }

                SaverR.id.rbSkinNight -> {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 1)
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    goToSplash()
                    ActivityUtils.finishActivity(MainActivity::class.java, true)
                }
            }
        }
        // Repost choice: 0 for the image button, 1 for the video button, saved and copied to
        // InSaver in the same step.
        findViewById<android.widget.RadioGroup>(SaverR.id.rgRePost)?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                SaverR.id.rbImage -> {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 0)
                    InSaver.instance.repostMode = 0
                }

                SaverR.id.rbVideo -> {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 1)
                    InSaver.instance.repostMode = 1
                }
            }
        }
        var batteryClickTime = 0L
        // The handler reaches requestIgnoreBatteryOptimization directly. onResume keeps this row
        // hidden below API M and whenever the exemption is already granted.
        findViewById<LinearLayout?>(SaverR.id.layoutBatteryOptimization)?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - batteryClickTime > 500) {
                batteryClickTime = currentClickTime
                requestIgnoreBatteryOptimization()
            }
        }
        var clearCacheClickTime = 0L
        findViewById<LinearLayout?>(SaverR.id.layoutClearCache)?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - clearCacheClickTime > 500) {
                clearCacheClickTime = currentClickTime
                // Nothing is cleared until the user confirms. Cancel does nothing.
                val popup = ConfirmPop(this)
                popup.setTitleAndContent(getString(R.string.br), "")
                popup.setGravity(android.view.Gravity.CENTER)
                popup.setOnConfirmClickListener(object : ConfirmPop.OnConfirmClickListener {
                    override fun onConfirm() {
                        @Suppress("DEPRECATION")
                        android.webkit.CookieSyncManager.createInstance(this@SettingActivity)
                        val cookieManager = android.webkit.CookieManager.getInstance()
                        // The cookies are removed on both branches. Only the way they are
                        // persisted differs: flush on newer APIs, CookieSyncManager.sync on older
                        // ones.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            cookieManager.removeSessionCookies(null)
                            cookieManager.removeAllCookie()
                            cookieManager.flush()
                        } else {
                            cookieManager.removeSessionCookies(null)
                            cookieManager.removeAllCookie()
                            @Suppress("DEPRECATION")
                            android.webkit.CookieSyncManager.getInstance().sync()
                        }
                        // Clears web storage, such as DOM and database storage, for every origin,
                        // in addition to the cookies removed above.
                        android.webkit.WebStorage.getInstance().deleteAllData()
                        // The event is posted on the main thread after 500 ms, after cookie and
                        // storage removal have been requested. Subscribers on the default EventBus
                        // act on it then.
                        ThreadUtils.runOnUiThreadDelayed({
                            EventBus.getDefault().post(ClearBrowserCacheEvent())
                        }, 500)
                    }

                    override fun onCancel() {}
                })
                popup.showPopupWindow()
            }
        }
        var deleteClickTime = 0L
        // A click listener, not a checked-change listener, so setting isChecked in initView does
        // not save anything. By the time onClick runs, the switch has already toggled, so
        // isChecked is the new state.
        findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swDelete)?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - deleteClickTime > 500) {
                deleteClickTime = currentClickTime
                // The switch is looked up again instead of using the clicked view. If it is
                // missing, the click is ignored without saving.
                val swObj =
                    findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swDelete) ?: return@setOnClickListener
                // Checked maps to 1 and unchecked to 0. The same pattern is used by the
                // strong-parse, auto-parse and cover switches below.
                if (swObj.isChecked) {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 1)
                    InSaver.instance.deleteMode = 1
                } else {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 0)
                    InSaver.instance.deleteMode = 0
                }
            }
        }
        var strongParseClickTime = 0L
        findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swStrongParse)?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - strongParseClickTime > 500) {
                strongParseClickTime = currentClickTime
                val swObj = findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swStrongParse)
                    ?: return@setOnClickListener
                if (swObj.isChecked) {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 1)
                    InSaver.instance.strongParseMode = 1
                } else {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 0)
                    InSaver.instance.strongParseMode = 0
                }
            }
        }
        var autoParseClickTime = 0L
        findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swAutoParse)?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - autoParseClickTime > 500) {
                autoParseClickTime = currentClickTime
                val swObj = findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swAutoParse)
                    ?: return@setOnClickListener
                if (swObj.isChecked) {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 1)
                    InSaver.instance.autoParseMode = 1
                } else {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 0)
                    InSaver.instance.autoParseMode = 0
                }
            }
        }
        var coverClickTime = 0L
        findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swCover)?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - coverClickTime > 500) {
                coverClickTime = currentClickTime
                val swObj = findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swCover) ?: return@setOnClickListener
                if (swObj.isChecked) {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 1)
                    InSaver.instance.coverMode = 1
                } else {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 0)
                    InSaver.instance.coverMode = 0
                }
            }
        }
        // Three download choices map to 0, 1 and 2 in button order: rbAll, rbSingle, rbEnsure.
        findViewById<android.widget.RadioGroup>(SaverR.id.rgDownload)?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                SaverR.id.rbAll -> {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 0)
                    InSaver.instance.downloadMode = 0
                }

                SaverR.id.rbSingle -> {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 1)
                    InSaver.instance.downloadMode = 1
                }

                SaverR.id.rbEnsure -> {
                    SPUtils.getInstance().put(StringDecoder.decode("", ""), 2)
                    InSaver.instance.downloadMode = 2
                }
            }
        }
        var feedbackClickTime = 0L
        findViewById<LinearLayout?>(SaverR.id.llFeedback)?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - feedbackClickTime > 500) {
                feedbackClickTime = currentClickTime
                val popup = FeedBackPop(this)
                popup.setGravity(android.view.Gravity.CENTER)
                popup.showPopupWindow()
            }
        }
        var rateClickTime = 0L
        findViewById<LinearLayout?>(SaverR.id.llRate)?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - rateClickTime > 500) {
                rateClickTime = currentClickTime
                val popup = RatePop(this)
                popup.showPopupWindow()
            }
        }
        var debugClickTime = 0L
        // The debug row is passed to ImageLoader.hide in initView, but its click handler still
        // opens DebugActivity when the row receives a click.
        findViewById<LinearLayout?>(SaverR.id.llDebug)?.setOnClickListener {
            val currentClickTime = System.currentTimeMillis()
            if (currentClickTime - debugClickTime > 500) {
                debugClickTime = currentClickTime
                safeStartActivity(this@SettingActivity, android.content.Intent(this@SettingActivity, DebugActivity::class.java))
            }
        }
    }

    /**
     * Skin is read from preferences with a default of 0. The other choices come from the InSaver
     * fields. A stored value outside the listed cases leaves that control as the layout defines
     * it.
     */
    override fun initView() {
        when (SPUtils.getInstance().getInt(StringDecoder.decode("", ""), 0)) {
            // If the button is not found, check receives 0 instead of its id.
            0 -> findViewById<android.widget.RadioGroup>(SaverR.id.rgSkin)?.check(findViewById<android.widget.RadioButton>(SaverR.id.rbSkinNormal)?.id ?: 0)
            1 -> findViewById<android.widget.RadioGroup>(SaverR.id.rgSkin)?.check(findViewById<android.widget.RadioButton>(SaverR.id.rbSkinNight)?.id ?: 0)
        }

        when (InSaver.instance.repostMode) {
            0 -> findViewById<android.widget.RadioGroup>(SaverR.id.rgRePost)?.check(findViewById<android.widget.RadioButton>(SaverR.id.rbImage)?.id ?: 0)
            1 -> findViewById<android.widget.RadioGroup>(SaverR.id.rgRePost)?.check(findViewById<android.widget.RadioButton>(SaverR.id.rbVideo)?.id ?: 0)
        }

        when (InSaver.instance.deleteMode) {
            // Assigning isChecked does not invoke the click listeners, so presetting a switch
            // writes nothing back.
            0 -> findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swDelete)?.isChecked = false
            1 -> findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swDelete)?.isChecked = true
        }

        when (InSaver.instance.strongParseMode) {
            0 -> findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swStrongParse)?.isChecked = false
            1 -> findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swStrongParse)?.isChecked = true
        }

        when (InSaver.instance.autoParseMode) {
            0 -> findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swAutoParse)?.isChecked = false
            1 -> findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swAutoParse)?.isChecked = true
        }

        when (InSaver.instance.coverMode) {
            0 -> findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swCover)?.isChecked = false
            1 -> findViewById<androidx.appcompat.widget.SwitchCompat?>(SaverR.id.swCover)?.isChecked = true
        }

        when (InSaver.instance.downloadMode) {
            // Download mode 2 selects rbEnsure, matching the value saved by the listener for that
            // button.
            0 -> findViewById<android.widget.RadioGroup>(SaverR.id.rgDownload)?.check(findViewById<android.widget.RadioButton>(SaverR.id.rbAll)?.id ?: 0)
            1 -> findViewById<android.widget.RadioGroup>(SaverR.id.rgDownload)?.check(findViewById<android.widget.RadioButton>(SaverR.id.rbSingle)?.id ?: 0)
            2 -> findViewById<android.widget.RadioGroup>(SaverR.id.rgDownload)?.check(findViewById<android.widget.RadioButton>(SaverR.id.rbEnsure)?.id ?: 0)
        }

        // The debug row is passed to ImageLoader.hide on every open of this screen.
        ImageLoader.hide(findViewById<LinearLayout>(SaverR.id.llDebug))
    }

    /**
     * Runs on every resume, so the battery row updates after the user returns from the system
     * exemption screen. Below API M it is always hidden.
     */
    override fun onResume() {
        super.onResume()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (isIgnoringBatteryOptimizations()) {
                ImageLoader.hide(findViewById<LinearLayout>(SaverR.id.layoutBatteryOptimization))
            } else {
                ImageLoader.show(findViewById<LinearLayout>(SaverR.id.layoutBatteryOptimization))
            }
        } else {
            ImageLoader.hide(findViewById<LinearLayout>(SaverR.id.layoutBatteryOptimization))
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun isIgnoringBatteryOptimizations(): Boolean {
        // The service is requested from the current top activity, not from this one. A null result
        // from the cast makes the check report false.
        val powerManager = ActivityUtils.getTopActivity().getSystemService(StringDecoder.decode("", "")) as android.os.PowerManager?
        return powerManager?.isIgnoringBatteryOptimizations(
            AppUtils.getAppPackageName()
        ) ?: false
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun requestIgnoreBatteryOptimization() {
        try {
            // The intent action and the URI prefix come from decoded strings. The app's own
            // package name is appended to the prefix to form the data URI.
            val intent = android.content.Intent(StringDecoder.decode("", ""))
            intent.data = android.net.Uri.parse(StringDecoder.decode("", "") + AppUtils.getAppPackageName())
            // Launched from the top activity through safeStartActivity, so a null activity or
            // intent never reaches startActivity here.
            safeStartActivity(
                ActivityUtils.getTopActivity(),
                intent
            )
        } catch (e: Exception) {
            // Any exception from building or starting the intent, for example when no activity
            // handles it, is printed and swallowed, so the click leaves the screen as it was.
            e.printStackTrace()
        }
    }

    fun goToSplash() {
        // The splash is started before finish(), so the new activity is already queued when this
        // one closes.
        val intent = android.content.Intent(this@SettingActivity, SplashActivity::class.java)
        safeStartActivity(this@SettingActivity, intent)
        finish()
    }

    companion object {
        // Logs the call and starts the activity only when an intent is given.
        @JvmStatic
        fun safeStartActivity(activity: Activity, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            activity.startActivity(intent)
        }
    }
}
