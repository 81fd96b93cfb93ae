/*
 * Manages app-open full-screen ads for the whole process, using either an AppLovin MAX app-open ad
 * or a Google Mobile Ads AppOpenAd, chosen by the mode in stored ad configuration. The constructor
 * parses that configuration and stops early for VIP users, disabled ads or a missing open_id;
 * otherwise it creates and preloads the ad for the chosen network. Ads are shown from two paths:
 * process start and resume callbacks, each deferred by one second and skipped on the first launch,
 * and LoadAppOpenEvent from the EventBus, which triggers a main-looper handler. Other parts of the
 * app learn of display and close through AppOpenShownEvent and AppOpenClosedEvent.
 */
package com.ellevan.saver

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.applovin.sdk.AppLovinSdk
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.ellevan.saver.bean.api.AdConfigModel
import events.AppOpenClosedEvent
import events.AppOpenShownEvent
import events.LoadAppOpenEvent
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.util.SettingsReader
import app.strings.StringDecoder

/**
 * Registers with EventBus and ProcessLifecycleOwner as soon as it is constructed and never
 * unregisters, so each instance receives events and lifecycle callbacks for the life of the
 * process.
 */
class AppOpenManager(context: Context?) : LifecycleObserver {

    /**
     * The Google ad waiting to be shown. It is cleared on dismiss or show failure so that
     * isAdAvailable turns false and loadAppOpenAd can fetch a replacement.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Guards loadAppOpenAd against overlapping requests. Both load callbacks reset it.
     */
    private var loading = false
    /**
     * While true, the handler skips showing either ad. Lifecycle-driven showing does not check it.
     */
    var isAdsEnabled = false
    /**
     * Set just before the Google ad is shown and cleared when it closes or fails. It can also be
     * set from outside through setShowing.
     */
    private var showing = false
    /**
     * Set when the MAX ad is displayed. tryShowOrLoadAd requires 12 seconds to pass after it.
     */
    private var lastShownTime = 0L
    /**
     * Time of the last successful Google load. Starting at 0 makes isFresh false until a load
     * succeeds.
     */
    private var loadedTime = 0L
    private var context: Context? = context
    /**
     * Stays true until the first delayed lifecycle runnable runs, so the cold start itself never
     * shows an ad.
     */
    private var firstLaunch = true
    /**
     * Attempts left for the handler. Each LoadAppOpenEvent resets it to 2.
     */
    private var retryCount = 2
    /**
     * Chooses which network the handler shows. It is overwritten by the configured ad_mode when
     * configuration is valid.
     */
    private var adMode = ""
    /**
     * Google ad unit id. It stays empty unless configuration selects the Google path, and later
     * reloads reuse it.
     */
    private var openId = ""
    /**
     * Non-null only when configuration selects the MAX path.
     */
    private var maxAppOpenAd: MaxAppOpenAd? = null

    init {
        adMode = StringDecoder.decode("", "")
        openId = ""

        EventBus.getDefault().register(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Any exception thrown while parsing or constructing the ad is printed and swallowed. The
        // manager then keeps its defaults and holds no ad.
        try {
            val json = AdConfigModel::class.java
            // The stored settings are parsed into AdConfigModel, and model may be null if parsing
            // yields nothing.
            val model =
                GsonUtils.fromJson(SettingsReader.getStoredValue(), json)
            if (!InSaver.getInstance().isVip) {
                // Every level down to identity must be present and open_id non-empty before any ad
                // is created.
                if (model != null && model.data != null && model.data!!.ad != null && model.data!!.ad!!.identity != null &&
                    !TextUtils.isEmpty(model.data!!.ad!!.identity!!.open_id)
                ) {
                    // Any value other than 0, for example 1, leaves ads enabled.
                    if (model.data!!.ad?.enable != 0) {
                        // Stored so that the handler later dispatches to the same network that was
                        // loaded here.
                        adMode = model.data!!.ad!!.identity!!.ad_mode
                        if (model.data!!.ad!!.identity!!.ad_mode == StringDecoder.decode(
                                "",
                                ""
                            )
                        ) {
                            val maxOpenId = model.data!!.ad!!.identity!!.open_id
                            // If context is null, the `!!` throws. The catch below swallows it and
                            // no MAX ad is created.
                            maxAppOpenAd = MaxAppOpenAd(maxOpenId, context!!)
                            maxAppOpenAd?.setListener(object : MaxAdListener {
                                override fun onAdLoaded(ad: MaxAd?) {
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                }

                                override fun onAdDisplayed(ad: MaxAd?) {
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    StringDecoder.decode("", "")
                                    // Recorded so that tryShowOrLoadAd waits 12 seconds after this
                                    // display before showing again.
                                    lastShownTime = System.currentTimeMillis()
                                    EventBus.getDefault()
                                        .post(AppOpenShownEvent())
                                }

                                override fun onAdHidden(ad: MaxAd?) {
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    if (maxAppOpenAd != null) {
                                        // Preloads the next MAX ad right after one closes, so a
                                        // later resume can find it ready.
                                        maxAppOpenAd!!.loadAd()
                                    }
                                    EventBus.getDefault()
                                        .post(AppOpenClosedEvent())
                                }

                                override fun onAdDisplayFailed(
                                    ad: MaxAd?,
                                    error: MaxError?
                                ) {
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    StringBuilder().append(
                                        StringDecoder.decode(
                                            "",
                                            ""
                                        )
                                    ).append(error?.message)
                                }

                                override fun onAdClicked(ad: MaxAd?) {
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                }

                                override fun onAdLoadFailed(
                                    adUnitId: String?,
                                    error: MaxError?
                                ) {
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    StringDecoder.decode(
                                        "",
                                        ""
                                    )
                                    StringBuilder().append(
                                        StringDecoder.decode(
                                            "",
                                            ""
                                        )
                                    ).append(error?.message)
                                }
                            })
                            // Initial preload, so an ad may already be ready by the first resume
                            // after launch.
                            maxAppOpenAd?.loadAd()
                        } else if (model.data!!.ad!!.identity!!.ad_mode == StringDecoder.decode(
                                "",
                                ""
                            )
                        ) {
                            openId = model.data!!.ad!!.identity!!.open_id
                            // Preloads the Google ad immediately. Subsequent loads happen after
                            // each show or failed show attempt.
                            loadAppOpenAd(context!!, openId)
                        }
                    } else {
                        StringDecoder.decode("", "")
                        StringDecoder.decode("", "")
                    }
                } else {
                    StringDecoder.decode("", "")
                    StringDecoder.decode("", "")
                }
            } else {
                StringDecoder.decode("", "")
                StringDecoder.decode("", "")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Tries to show the loaded ad a limited number of times per load event.
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(message: Message) {
            super.handleMessage(message)
            // Each message uses one attempt. Once retryCount reaches 0, a further message only
            // clears the handler's queue.
            if (retryCount > 0) {
                retryCount--
                if (adMode == StringDecoder.decode(
                        "",
                        ""
                    )
                ) {
                    // The MAX ad is shown only when it has finished loading and isAdsEnabled is
                    // false.
                    if (maxAppOpenAd != null && maxAppOpenAd!!.isReady && !isAdsEnabled) {
                        maxAppOpenAd?.showAd()
                    }
                } else if (adMode == StringDecoder.decode(
                        "",
                        ""
                    )
                ) {
                    if (isAdAvailable() && !isAdsEnabled) {
                        // The Google path shows over whatever activity is on top. If there is
                        // none, nothing happens.
                        ActivityUtils.getTopActivity()?.let { showAppOpenAd(it) }
                    }
                }
            } else {
                removeCallbacksAndMessages(null)
            }
        }
    }

    fun showAppOpenAd(activity: Activity) {
        // Prevents a second show while one ad is already on screen.
        if (showing) {
            StringDecoder.decode("", "")
            StringDecoder.decode("", "")
            return
        }

        if (!isAdAvailable()) {
            StringDecoder.decode(
                "",
                ""
            )
            StringDecoder.decode("", "")
            // With no usable ad, AppOpenClosedEvent is posted as if an ad had closed, and a fresh
            // load is started for next time.
            EventBus.getDefault().post(AppOpenClosedEvent())
            loadAppOpenAd(activity, openId)
            return
        }

        // The callback is attached before show so that every full-screen event reaches it.
        appOpenAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                StringDecoder.decode("", "")
                StringDecoder.decode("", "")
                // Clearing the ad makes isAdAvailable false, so the reload below is not skipped by
                // its early return.
                appOpenAd = null
                showing = false
                EventBus.getDefault().post(AppOpenClosedEvent())
                loadAppOpenAd(activity, openId)
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                StringDecoder.decode(
                    "",
                    ""
                )
                StringDecoder.decode(
                    "",
                    ""
                )
                StringDecoder.decode(
                    "",
                    ""
                )
                adError.message
                appOpenAd = null
                showing = false
                EventBus.getDefault().post(AppOpenClosedEvent())
                loadAppOpenAd(activity, openId)
            }

            override fun onAdShowedFullScreenContent() {
                StringDecoder.decode("", "")
                StringDecoder.decode("", "")
                EventBus.getDefault().post(AppOpenShownEvent())
            }
        }

        // Set before show so that calls arriving while the ad opens return early.
        showing = true
        appOpenAd?.show(activity)
    }

    private fun isAdAvailable(): Boolean {
        // An ad is usable only if it is held and was loaded under 4 hours ago. For example, an ad
        // loaded 3 hours ago passes; one loaded 5 hours ago fails.
        return appOpenAd != null && isFresh(4)
    }

    fun loadAppOpenAd(context: Context, adUnitId: String) {
        // Returns early while a request is in flight or a fresh ad is already held, so at most one
        // request is outstanding at a time.
        if (loading || isAdAvailable()) return
        loading = true

        val request = AdRequest.Builder().build()
        AppOpenAd.load(context, adUnitId, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    StringDecoder.decode(
                        "",
                        ""
                    )
                    StringDecoder.decode("", "")
                    appOpenAd = ad
                    loading = false
                    // Freshness is measured from this moment.
                    loadedTime = Date().time
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    StringDecoder.decode(
                        "",
                        ""
                    )
                    StringDecoder.decode("", "")
                    StringDecoder.decode("", "")
                    adError.message
                    // Only the flag is reset; no retry is scheduled here. The next show attempt or
                    // dismissal triggers another load.
                    loading = false
                }
            })
    }

    // A loaded ad counts as usable only within the given number of hours.
    private fun isFresh(hours: Long): Boolean {
        // For example, an ad loaded 5 hours ago gives diff 18,000,000 ms, which is not below 4 ×
        // 3,600,000 = 14,400,000, so the ad is stale.
        val diff = Date().time - loadedTime
        return diff < hours * 3600 * 1000
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoadAppOpenEvent(event: LoadAppOpenEvent) {
        // Restores the attempt budget before sending the message, so every event gets at least one
        // show attempt.
        retryCount = 2
        handler.sendEmptyMessage(0)
    }

    fun setShowing(isShowing: Boolean) {
        // Lets outside code mark an ad as on screen or not, which controls the early return in
        // showAppOpenAd.
        showing = isShowing
    }

    fun ignoreFlag(ignore: Boolean) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        // Read now: on a cold start the start runnable, posted first, clears the flag before this one runs.
        val launch = firstLaunch
        // After one second, this drives the MAX path on every resume except the cold start.
        ThreadUtils.runOnUiThreadDelayed(Runnable {
            StringDecoder.decode("", "")
            StringDecoder.decode("", "")
            if (!launch) {
                tryShowOrLoadAd()
            }
            firstLaunch = false
        }, 1000)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // After one second, this drives the Google path on every start except the first. The check
        // reads firstLaunch when the runnable runs.
        ThreadUtils.runOnUiThreadDelayed(Runnable {
            StringDecoder.decode("", "")
            StringDecoder.decode("", "")
            if (!firstLaunch) {
                val activity = ActivityUtils.getTopActivity()
                if (activity != null) {
                    showAppOpenAd(activity)
                }
            }
            firstLaunch = false
        }, 1000)
    }

    private fun tryShowOrLoadAd() {
        // Acts only when a MAX ad exists, the AppLovin SDK is initialized and at least 12,000 ms
        // have passed since the last display. For example, a resume 5 seconds after a display does
        // nothing.
        if (maxAppOpenAd != null && AppLovinSdk.getInstance(context).isInitialized && System.currentTimeMillis() - 12000 >= lastShownTime) {
            if (maxAppOpenAd!!.isReady) {
                maxAppOpenAd?.showAd()
            } else {
                // A MAX ad that is not yet ready is loaded instead, so a later resume can show it.
                maxAppOpenAd?.loadAd()
            }
        }
    }
}
