/* Stand-in for AppLovin MAX's MaxAdView: a real FrameLayout, but no ad server here, so every load ends in onAdLoadFailed. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private MaxAdViewAdListener listener;
    private boolean autoRefresh;

    public MaxAdView(String adUnitId, Context context) {
        this(adUnitId, MaxAdFormat.BANNER, context);
    }

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /** Ends, on the main looper, in the listener's onAdLoadFailed. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdViewAdListener l = listener;
            if (l != null) {
                l.onAdLoadFailed(adUnitId, new NoFillError());
            }
        });
    }

    /** Drops the listener: no load reports to it any more. */
    public void destroy() {
        listener = null;
    }

    /** Nothing is ever shown, so there is nothing to refresh; the flag is only kept. */
    public void startAutoRefresh() {
        autoRefresh = true;
    }
}
