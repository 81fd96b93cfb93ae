/*
 * Application subclass that sets up shared services once per process, before any activity or
 * service runs. onCreate first publishes itself through the companion object, then sets up
 * billing, night mode, storage folders, the download manager, AppLovin and the video player. It
 * then registers AppLifecycleObserver on the process lifecycle and loads stored modes and the
 * current account into its public fields. Those mutable fields hold state for the whole process,
 * such as shortcutsEnabled, which AppLifecycleObserver clears and reads.
 */
package com.ellevan.saver

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.ProcessLifecycleOwner
import app.billing.BillingManager
import com.android.billingclient.api.Purchase
import com.applovin.sdk.AppLovinSdk
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.ellevan.saver.bean.api.AdConfigModel
import com.ellevan.saver.bean.logic.RecordItem
import com.ellevan.saver.db.entity.Account
import logging.LogLevel
import app.media.MediaFileUtils
import app.DownloadManager
import network.NetworkConfig
import app.strings.StringDecoder
import app.util.AccountSwitcher
import app.util.AppLifecycleTracker
import app.util.CompatChecker
import app.util.SettingsReader
import app.util.StorageDirs
import xyz.doikki.videoplayer.exo.ExoMediaPlayerFactory
import xyz.doikki.videoplayer.player.VideoViewConfig
import xyz.doikki.videoplayer.player.VideoViewManager

class InSaver : Application() {
    /**
     * Lazy because instance is lateinit and set only in onCreate. Building AppOpenManager during
     * construction would read it too early and throw UninitializedPropertyAccessException.
     */
    private val appOpenManagerLazy = lazy {
        AppOpenManager(instance)
    }

    var deleteMode = 1
    val appOpenManager: AppOpenManager by appOpenManagerLazy
    var isInterstitialEnabled = true
    var repostMode = 0
    var resumed = false
    var adShown = false
    var coverMode = 1
    var shortcutsEnabled = true
    var recordItems: MutableList<RecordItem>? = null
    var parsing = false
    var isVip = false
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext so the secondary dex files are loaded before onCreate uses any
        // class from them.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Both are assigned before anything else, because AppLifecycleTracker, the lifecycle
        // observer and appOpenManager all read instance.
        appContext = this
        instance = this
        AppLifecycleTracker.init(instance)

        if (CompatChecker.isFeatureEnabled) {
            BillingManager.getInstance().initialize(this)
        }

        // A stored 0, which is also the default when nothing is stored, gives light mode. Any
        // other value, such as 1, forces night mode.
        if (SPUtils.getInstance().getInt(StringDecoder.decode("", ""), 0) == 0) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        }
        //récupération du répertoire de sauvegarde de base
        val appDir = MediaFileUtils.getAppDir()
        if (!appDir.exists()) {
            appDir.mkdirs()
        }
        //récupération du répertoire de sauvegarde des caches
        val cacheDir = MediaFileUtils.getVideoCacheDir(this)
        if (!cacheDir.exists()) {
            cacheDir.mkdir()
        }
        // Both timeouts are 1000 * 15 = 15000 ms.
        val imageOptions = NetworkConfig.Builder(this)
            .cacheDir(appDir.absolutePath)
            .videoCacheDir(cacheDir.absolutePath)
            .connectTimeout(1000 * 15)
            .readTimeout(1000 * 15)
            .logLevel(LogLevel.BASIC)
            .enableLog(true)
            .enableRetry(false)
            .enableSsl(false)
            .enableGzip(false)
            .context(this)
            .build()
        DownloadManager.getInstance().config = imageOptions

        // Any exception while parsing the stored JSON or setting up AppLovin is printed, and
        // startup goes on without the ad SDK.
        try {
            val adConfig = GsonUtils.fromJson(
                SettingsReader.getStoredValue(),
                AdConfigModel::class.java
            )
            if (adConfig.data?.ad?.identity?.ad_mode.equals(StringDecoder.decode("", ""))) {
                // A null enable also passes this check, because null != 0, so only an explicit 0
                // turns the SDK off.
                if (adConfig.data?.ad?.enable != 0) {
                    AppLovinSdk.getInstance(this).mediationProvider = StringDecoder.decode("", "")
                    // This block runs later, once SDK initialization finishes. Reading
                    // appOpenManager here may be its first access, which creates it.
                    AppLovinSdk.getInstance(this).initializeSdk {
                        appOpenManager.ignoreFlag(true)
                        showOnboarding = true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //récupération du répertoire de sauvegarde de base
        val directory = StorageDirs.appDirectory
        if (!directory.exists()) {
            directory.mkdirs()
        }
        VideoViewManager.setConfig(
            VideoViewConfig.newBuilder()
                .setLogEnabled(false) //设置是否启用SDK的log打印
                .setPlayerFactory(ExoMediaPlayerFactory.create())
                .build()
        )

        val processLifecycleOwner = ProcessLifecycleOwner.get()
        val lifecycle = processLifecycleOwner.lifecycle
        // ProcessLifecycleOwner reports start, resume, pause and stop for the app as a whole, not
        // for single activities.
        lifecycle.addObserver(AppLifecycleObserver(instance))
        // Kotlin runs property initializers in the constructor, before onCreate, even those
        // declared below it. These reads therefore overwrite them. For example, autoParseMode is
        // declared 0 but becomes 1 when no value is stored.
        repostMode = SPUtils.getInstance().getInt(StringDecoder.decode("", ""), 0)
        deleteMode = SPUtils.getInstance().getInt(StringDecoder.decode("", ""), 1)
        downloadMode = SPUtils.getInstance().getInt(StringDecoder.decode("", ""), 0)
        strongParseMode = SPUtils.getInstance().getInt(StringDecoder.decode("", ""), 1)
        autoParseMode = SPUtils.getInstance().getInt(StringDecoder.decode("", ""), 1)
        coverMode = SPUtils.getInstance().getInt(StringDecoder.decode("", ""), 1)
        account = AccountSwitcher.getCurrentAccount()
    }



    var autoParseMode = 0

    var account: Account? = null
    var purchase: Purchase? = null
    var showOnboarding = false

    var downloadMode = 0
    var token = ""
    var baseUrl = ""
    var strongParseMode = 1
    var isAutoPlay = true
    var isSplashAdEnabled = true
    var isHistoryEnabled = true
    var isPreloadEnabled = true
    var isRewardEnabled = true
    var isCacheEnabled = true
    var isVibrate = true
    var isHapticsEnabled = true
    var isLoopEnabled = true
    var isNativeAdEnabled = true
    var isOfflineMode = true
    var isSubtitlesEnabled = true

    var isDownloadEnabled = true
    var isDarkMode = true
    var isAutoSave = true
    var isSoundEnabled = true
    var isWatermarkEnabled = true


    /**
     * instance is set only in onCreate, and reading it earlier throws. The JvmName annotation
     * renames the property's Java getter to instanceValue so that it does not clash with
     * getInstance(). All three accessors return the same object.
     */
    companion object {
        @get:JvmName("instanceValue")
        lateinit var instance: InSaver

        fun getInstance(): InSaver = instance

        fun instance(): InSaver = instance

        /**
         * Assigned in onCreate to the same object as instance.
         */
        lateinit var appContext: Context
    }

}
