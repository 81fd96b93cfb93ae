/* Stand-in for AppLovin MAX's MaxAppOpenAd: no ad server here, so every load ends in onAdLoadFailed and it is never ready. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAppOpenAd(String adUnitId, Context context) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /** Ends, on the main looper, in the listener's onAdLoadFailed. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdListener l = listener;
            if (l != null) {
                l.onAdLoadFailed(adUnitId, new NoFillError());
            }
        });
    }

    public boolean isReady() {
        return false;
    }

    /** No ad is ever loaded, so there is nothing to show. */
    public void showAd() {
    }
}
