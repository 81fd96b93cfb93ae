/* Stand-in for the Google Mobile Ads SDK's NativeAd: the type only; no native ad is ever loaded here. */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
