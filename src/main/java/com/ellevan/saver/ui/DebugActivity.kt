/*
 * Builds a diagnostic screen that lists names taken from a set of app.strings objects and shows a
 * bank of switches bound to boolean flags on the InSaver singleton. initView fills each label and
 * sets each switch from the current flag value, so the screen opens mirroring the singleton's
 * state. initListener then gives every switch a click handler that copies its new checked state
 * back into the matching InSaver property. It also makes the back arrow close the activity. Each
 * handler keeps its own last-click timestamp in a captured local, so throttling one control never
 * blocks another. The ids fall into Post, Story and HighLight groups with numbered lines, and each
 * flag must use the same switch id in both methods or the read and write sides disagree.
 */
package com.ellevan.saver.ui

import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.strings.ConfigEndpoints
import app.strings.KeyConfig
import app.strings.LocaleConfig
import app.strings.RequestKind
import app.strings.RequestParams
import app.strings.ResourceEndpoints
import app.strings.ServiceEndpoints
import app.strings.StringDecoder
import app.strings.WebHeaders
import com.gyf.immersionbar.ImmersionBar
import com.ellevan.saver.InSaver
import com.ellevan.saver.R
import com.ellevan.saver.base.BaseActivity
import insta.mate.saver.story.R as StoryR

/**
 * Overrides BaseActivity's layout, status bar, event bus and setup hooks and declares no fields,
 * so all state lives in InSaver and in the locals captured by the listeners.
 */
class DebugActivity:BaseActivity() {
    /**
     * Every view id looked up later must exist in this layout; otherwise findViewById returns null
     * and the following text or isChecked assignment throws a NullPointerException.
     */
    override fun getLayoutId(): Int {
        return StoryR.layout.a2
    }

    /**
     * Configures ImmersionBar directly: a status bar coloured with StoryR.color.ad and light text,
     * a navigation bar coloured with StoryR.color.ac and dark icons, and no full screen.
     * fitsSystemWindows(true, ad) pads the content below the status bar using the same colour.
     */
    override fun autoInitStatusBar(): Boolean {
        ImmersionBar.with(this, false)
            .statusBarColor(StoryR.color.ad)
            .statusBarDarkFont(false)
            .navigationBarColor(StoryR.color.ac)
            .navigationBarDarkIcon(true)
            .fullScreen(false)
            .fitsSystemWindows(true, StoryR.color.ad)
            .init()
        return false
    }

    override fun initEventBus(): Boolean {
        return false
    }

    /**
     * Works in two passes. It first fills eighteen labels and then sets eighteen switches, reading
     * each InSaver flag once here, so a flag changed elsewhere afterwards is not shown until this
     * method runs again.
     */
    override fun initView() {
        
    findViewById<TextView>(R.id.tvPostLine1).text = StringDecoder.decode("", "")
                            // Each label shows the className of one app.strings object.
                            // LocaleConfig, RequestParams, KeyConfig, ServiceEndpoints, WebHeaders
                            // and ResourceEndpoints each back rows in more than one group, so
                            // changing one of those names changes every row that uses it.
                            findViewById<TextView>(R.id.tvPostLine2).text = ConfigEndpoints.className
                            findViewById<TextView>(R.id.tvPostLine3).text = RequestParams.className
                            // WebHeaders exposes its name through getClassName() rather than a
                            // className property, so each of its three rows calls it as a method.
                            findViewById<TextView>(R.id.tvPostLine4).text = WebHeaders.getClassName()
                            findViewById<TextView>(R.id.tvPostLine5).text = ResourceEndpoints.className
                            findViewById<TextView>(R.id.tvPostLine6).text = RequestKind.className
                            findViewById<TextView>(R.id.tvPostLine7).text = LocaleConfig.className
                            findViewById<TextView>(R.id.tvStoryLine1).text = LocaleConfig.className
                            findViewById<TextView>(R.id.tvStoryLine2).text = RequestParams.className
                            findViewById<TextView>(R.id.tvStoryLine3).text = KeyConfig.className
                            findViewById<TextView>(R.id.tvStoryLine4).text = ServiceEndpoints.className
                            findViewById<TextView>(R.id.tvStoryLine5).text = WebHeaders.getClassName()
                            findViewById<TextView>(R.id.tvStoryLine6).text = ResourceEndpoints.className
                            findViewById<TextView>(R.id.tvHighLightLine1).text = LocaleConfig.className
                            findViewById<TextView>(R.id.tvHighLightLine2).text = RequestParams.className
                            findViewById<TextView>(R.id.tvHighLightLine3).text = KeyConfig.className
                            findViewById<TextView>(R.id.tvHighLightLine4).text = ServiceEndpoints.className
                            findViewById<TextView>(R.id.tvHighLightLine5).text = WebHeaders.getClassName()

                // Setting isChecked from code does not fire the OnClickListener installed in
                // initListener, so this sync only reads InSaver and never writes back to it.
                findViewById<SwitchCompat>(R.id.swPostLine1).isChecked = InSaver.getInstance().isAutoPlay     
                findViewById<SwitchCompat>(R.id.swPostLine2).isChecked = InSaver.getInstance().isSplashAdEnabled     
                findViewById<SwitchCompat>(R.id.swPostLine3).isChecked = InSaver.getInstance().isHistoryEnabled     
                findViewById<SwitchCompat>(R.id.swPostLine4).isChecked = InSaver.getInstance().isInterstitialEnabled     
                findViewById<SwitchCompat>(R.id.swPostLine5).isChecked = InSaver.getInstance().isPreloadEnabled     
                findViewById<SwitchCompat>(R.id.swPostLine6).isChecked = InSaver.getInstance().isRewardEnabled     
                findViewById<SwitchCompat>(R.id.swPostLine7).isChecked = InSaver.getInstance().isCacheEnabled     
                findViewById<SwitchCompat>(R.id.swStoryLine1).isChecked = InSaver.getInstance().isVibrate     
                findViewById<SwitchCompat>(R.id.swStoryLine2).isChecked = InSaver.getInstance().isHapticsEnabled     
                findViewById<SwitchCompat>(R.id.swStoryLine3).isChecked = InSaver.getInstance().isLoopEnabled     
                findViewById<SwitchCompat>(R.id.swStoryLine4).isChecked = InSaver.getInstance().isNativeAdEnabled     
                findViewById<SwitchCompat>(R.id.swStoryLine5).isChecked = InSaver.getInstance().isOfflineMode     
                findViewById<SwitchCompat>(R.id.swStoryLine6).isChecked = InSaver.getInstance().isSubtitlesEnabled     
                findViewById<SwitchCompat>(R.id.swHighLightLine1).isChecked = InSaver.getInstance().isDownloadEnabled     
                findViewById<SwitchCompat>(R.id.swHighLightLine2).isChecked = InSaver.getInstance().isDarkMode     
                findViewById<SwitchCompat>(R.id.swHighLightLine3).isChecked = InSaver.getInstance().isAutoSave     
                findViewById<SwitchCompat>(R.id.swHighLightLine4).isChecked = InSaver.getInstance().isSoundEnabled     
                findViewById<SwitchCompat>(R.id.swHighLightLine5).isChecked = InSaver.getInstance().isWatermarkEnabled     
        
    }

    

    /**
     * Installs nineteen click handlers, one on the back arrow and one per switch, all following
     * the same timestamp check before acting.
     */
    override fun initListener() {
        
        // Each listener ignores clicks that come within 500 ms of the last handled one
        var backLastClick = 0L
        // The check below uses a strict greater-than, so a click exactly 500 ms after the last
        // handled one is still ignored.
        val backI = 500L
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            // backLastClick starts at 0, so the first click always passes because the wall clock
            // is far above 500. After a handled click at 10,000 ms, a tap at 10,400 gives 400 and
            // is dropped, while one at 10,600 gives 600 and is handled.
            if (currentTime - backLastClick > backI) {
                backLastClick = currentTime
                // finish() runs only on a handled click, so a rapid double tap produces a single
                // finish call.
                finish()
            }
        }
    
        // Each switch has its own timestamp and interval. Because they are locals captured by the
        // lambda, the timestamp persists across clicks for the life of that listener and starts
        // over at 0 if initListener runs again.
        var postLine1LastClick = 0L
        val swPostLine1I = 500L
        // Using OnClickListener rather than OnCheckedChangeListener means only user clicks reach
        // this code, never programmatic isChecked changes such as those in initView.
        findViewById<SwitchCompat>(R.id.swPostLine1).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - postLine1LastClick > swPostLine1I) {
                postLine1LastClick = currentTime
                // CompoundButton toggles its checked state before calling the click listener, so
                // isChecked here is the value the user just switched to, and it is written
                // straight into the matching InSaver property.
                InSaver.getInstance().isAutoPlay = findViewById<SwitchCompat>(R.id.swPostLine1).isChecked
            }
        }
                var postLine2LastClick = 0L
        val swPostLine2I = 500L
        findViewById<SwitchCompat>(R.id.swPostLine2).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - postLine2LastClick > swPostLine2I) {
                postLine2LastClick = currentTime
                InSaver.getInstance().isSplashAdEnabled = findViewById<SwitchCompat>(R.id.swPostLine2).isChecked
            }
        }
                var postLine3LastClick = 0L
        val swPostLine3I = 500L
        findViewById<SwitchCompat>(R.id.swPostLine3).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - postLine3LastClick > swPostLine3I) {
                postLine3LastClick = currentTime
                InSaver.getInstance().isHistoryEnabled = findViewById<SwitchCompat>(R.id.swPostLine3).isChecked
            }
        }
                var postLine4LastClick = 0L
        val swPostLine4I = 500L
        findViewById<SwitchCompat>(R.id.swPostLine4).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - postLine4LastClick > swPostLine4I) {
                postLine4LastClick = currentTime
                InSaver.getInstance().isInterstitialEnabled = findViewById<SwitchCompat>(R.id.swPostLine4).isChecked
            }
        }
                var postLine5LastClick = 0L
        val swPostLine5I = 500L
        findViewById<SwitchCompat>(R.id.swPostLine5).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - postLine5LastClick > swPostLine5I) {
                postLine5LastClick = currentTime
                InSaver.getInstance().isPreloadEnabled = findViewById<SwitchCompat>(R.id.swPostLine5).isChecked
            }
        }
                var postLine6LastClick = 0L
        val swPostLine6I = 500L
        findViewById<SwitchCompat>(R.id.swPostLine6).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - postLine6LastClick > swPostLine6I) {
                postLine6LastClick = currentTime
                InSaver.getInstance().isRewardEnabled = findViewById<SwitchCompat>(R.id.swPostLine6).isChecked
            }
        }
                var postLine7LastClick = 0L
        val swPostLine7I = 500L
        findViewById<SwitchCompat>(R.id.swPostLine7).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - postLine7LastClick > swPostLine7I) {
                postLine7LastClick = currentTime
                InSaver.getInstance().isCacheEnabled = findViewById<SwitchCompat>(R.id.swPostLine7).isChecked
            }
        }
                // The Story group repeats the same pattern. It maps swStoryLine1 through
                // swStoryLine6 to the same InSaver properties that initView reads for those ids.
                var storyLine1LastClick = 0L
        val swStoryLine1I = 500L
        findViewById<SwitchCompat>(R.id.swStoryLine1).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - storyLine1LastClick > swStoryLine1I) {
                storyLine1LastClick = currentTime
                InSaver.getInstance().isVibrate = findViewById<SwitchCompat>(R.id.swStoryLine1).isChecked
            }
        }
                var storyLine2LastClick = 0L
        val swStoryLine2I = 500L
        findViewById<SwitchCompat>(R.id.swStoryLine2).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - storyLine2LastClick > swStoryLine2I) {
                storyLine2LastClick = currentTime
                InSaver.getInstance().isHapticsEnabled = findViewById<SwitchCompat>(R.id.swStoryLine2).isChecked
            }
        }
                var storyLine3LastClick = 0L
        val swStoryLine3I = 500L
        findViewById<SwitchCompat>(R.id.swStoryLine3).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - storyLine3LastClick > swStoryLine3I) {
                storyLine3LastClick = currentTime
                InSaver.getInstance().isLoopEnabled = findViewById<SwitchCompat>(R.id.swStoryLine3).isChecked
            }
        }
                var storyLine4LastClick = 0L
        val swStoryLine4I = 500L
        findViewById<SwitchCompat>(R.id.swStoryLine4).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - storyLine4LastClick > swStoryLine4I) {
                storyLine4LastClick = currentTime
                InSaver.getInstance().isNativeAdEnabled = findViewById<SwitchCompat>(R.id.swStoryLine4).isChecked
            }
        }
                var storyLine5LastClick = 0L
        val swStoryLine5I = 500L
        findViewById<SwitchCompat>(R.id.swStoryLine5).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - storyLine5LastClick > swStoryLine5I) {
                storyLine5LastClick = currentTime
                InSaver.getInstance().isOfflineMode = findViewById<SwitchCompat>(R.id.swStoryLine5).isChecked
            }
        }
                var storyLine6LastClick = 0L
        val swStoryLine6I = 500L
        findViewById<SwitchCompat>(R.id.swStoryLine6).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - storyLine6LastClick > swStoryLine6I) {
                storyLine6LastClick = currentTime
                InSaver.getInstance().isSubtitlesEnabled = findViewById<SwitchCompat>(R.id.swStoryLine6).isChecked
            }
        }
                // The HighLight group follows the same pattern for swHighLightLine1 through
                // swHighLightLine5, each with its own timestamp and 500 ms gap.
                var highLightLine1LastClick = 0L
        val swHighLightLine1I = 500L
        findViewById<SwitchCompat>(R.id.swHighLightLine1).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - highLightLine1LastClick > swHighLightLine1I) {
                highLightLine1LastClick = currentTime
                InSaver.getInstance().isDownloadEnabled = findViewById<SwitchCompat>(R.id.swHighLightLine1).isChecked
            }
        }
                var highLightLine2LastClick = 0L
        val swHighLightLine2I = 500L
        findViewById<SwitchCompat>(R.id.swHighLightLine2).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - highLightLine2LastClick > swHighLightLine2I) {
                highLightLine2LastClick = currentTime
                InSaver.getInstance().isDarkMode = findViewById<SwitchCompat>(R.id.swHighLightLine2).isChecked
            }
        }
                var highLightLine3LastClick = 0L
        val swHighLightLine3I = 500L
        findViewById<SwitchCompat>(R.id.swHighLightLine3).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - highLightLine3LastClick > swHighLightLine3I) {
                highLightLine3LastClick = currentTime
                InSaver.getInstance().isAutoSave = findViewById<SwitchCompat>(R.id.swHighLightLine3).isChecked
            }
        }
                var highLightLine4LastClick = 0L
        val swHighLightLine4I = 500L
        findViewById<SwitchCompat>(R.id.swHighLightLine4).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - highLightLine4LastClick > swHighLightLine4I) {
                highLightLine4LastClick = currentTime
                InSaver.getInstance().isSoundEnabled = findViewById<SwitchCompat>(R.id.swHighLightLine4).isChecked
            }
        }
                var highLightLine5LastClick = 0L
        val swHighLightLine5I = 500L
        findViewById<SwitchCompat>(R.id.swHighLightLine5).setOnClickListener {
            val currentTime =
                System.currentTimeMillis()
            if (currentTime - highLightLine5LastClick > swHighLightLine5I) {
                highLightLine5LastClick = currentTime
                // Any new switch needs both a read line in initView and a block like this with the
                // same id and property; otherwise the displayed state and the stored flag diverge.
                InSaver.getInstance().isWatermarkEnabled = findViewById<SwitchCompat>(R.id.swHighLightLine5).isChecked
            }
        }
            }
}
