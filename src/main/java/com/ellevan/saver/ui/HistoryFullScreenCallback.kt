/*
 * Google Mobile Ads full-screen callback for the history interstitial of a given MainActivity:
 * dismissal and show failure clear historyInterstitial so a new ad has to be loaded. Unlike
 * ExitFullScreenCallback, it leaves the resumed flag alone.
 */
package com.ellevan.saver.ui

import app.strings.StringDecoder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class HistoryFullScreenCallback(
    val activity: MainActivity
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")


        // The interstitial is single-use once shown, so the activity's reference goes.
        activity.historyInterstitial = null
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        activity.historyInterstitial = null
    }

    override fun onAdShowedFullScreenContent() {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    override fun onAdImpression() {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    override fun onAdClicked() {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }
}
