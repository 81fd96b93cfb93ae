/*
 * Receives the LevelPlay interstitial events for the download-complete ad: ready, load failure,
 * open, show success or failure, click and close. No callback changes app state or returns data,
 * so when the ad is loaded and shown is decided by the code that registers this listener. Both
 * failure callbacks read the code and message of the IronSourceError.
 */
package com.ellevan.saver.ui

import app.strings.StringDecoder
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener

class DownloadCompleteLevelPlayListener : LevelPlayInterstitialListener {

    override fun onAdReady(adInfo: AdInfo) {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    override fun onAdLoadFailed(error: IronSourceError) {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "") + error.errorCode + StringDecoder.decode("", "") + error.errorMessage
    }

    override fun onAdOpened(adInfo: AdInfo) {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    override fun onAdShowSucceeded(adInfo: AdInfo) {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    override fun onAdShowFailed(error: IronSourceError, adInfo: AdInfo) {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "") + error.errorCode + StringDecoder.decode("", "") + error.errorMessage
    }

    override fun onAdClicked(adInfo: AdInfo) {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

    /**
     * Closing the ad leaves navigation alone, unlike ExitLevelPlayListener, whose close returns to
     * MainActivity.
     */
    override fun onAdClosed(adInfo: AdInfo) {
        StringDecoder.decode("", "")
        StringDecoder.decode("", "")
    }

}
