/*
 * Google Mobile Ads full-screen callback for the exit interstitial of a given MainActivity.
 * Dismissal and show failure both clear the activity's exitInterstitial and set the app-wide
 * InSaver.instance.resumed flag to false; shown, impression and click leave state unchanged.
 */
package com.ellevan.saver.ui

import app.strings.StringDecoder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.ellevan.saver.InSaver

class ExitFullScreenCallback(
    val activity:MainActivity
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        // A Google interstitial can be shown only once, so the reference is dropped here and the
        // next exit needs a newly loaded ad.
        activity.exitInterstitial = null


        InSaver.instance.resumed = false

    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
        activity.exitInterstitial = null
        // Same clean-up as on dismissal, so both ways out leave the activity and flag in the same
        // state.
        InSaver.instance.resumed = false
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
