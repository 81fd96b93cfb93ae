/* Stand-in for ironSource's IronSource (LevelPlay): init completes (its listener runs on the main looper); no ad server here, so every
 * interstitial and banner load ends in the listener's onAdLoadFailed, and no interstitial is ever ready. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IronSource {
    private static final int ERROR_CODE_NO_FILL = 509;
    private static final String NO_FILL = "No fill: no ad server here";

    private static volatile String userId;
    private static volatile boolean trackNetworkState;
    private static volatile LogListener logListener;
    private static volatile LevelPlayInterstitialListener interstitialListener;
    private static final List<ImpressionDataListener> impressionDataListeners = new CopyOnWriteArrayList<>();

    private IronSource() {}

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static void init(Context context, String appKey, InitializationListener listener) {
        post(() -> {
            if (listener != null) {
                listener.onInitializationComplete();
            }
        });
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /** There is no advertising id here: the empty string. */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        impressionDataListeners.add(listener);
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    /** Ends, on the main looper, in the interstitial listener's onAdLoadFailed. */
    public static void loadInterstitial() {
        post(() -> {
            LevelPlayInterstitialListener l = interstitialListener;
            if (l != null) {
                l.onAdLoadFailed(new IronSourceError(ERROR_CODE_NO_FILL, NO_FILL));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    /** Nothing is ever loaded: ends, on the main looper, in the interstitial listener's onAdShowFailed. */
    public static void showInterstitial(String placementName) {
        post(() -> {
            LevelPlayInterstitialListener l = interstitialListener;
            if (l != null) {
                l.onAdShowFailed(new IronSourceError(ERROR_CODE_NO_FILL, NO_FILL), new AdInfo());
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** Ends, on the main looper, in the banner's listener's onAdLoadFailed. */
    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        post(() -> {
            LevelPlayBannerListener l = banner.getLevelPlayBannerListener();
            if (l != null) {
                l.onAdLoadFailed(new IronSourceError(ERROR_CODE_NO_FILL, NO_FILL));
            }
        });
    }
}
