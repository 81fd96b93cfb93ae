package com.ellevan.saver.ui

import com.blankj.utilcode.util.vwWWVVwvvv_2
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.gson.reflect.TypeToken
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener
import com.ellevan.saver.bean.api.AdConfigModel
import com.ellevan.saver.bean.api.BaseBean
import com.ellevan.saver.bean.api.UpdateBean
import com.ellevan.saver.pop.ConfirmPop
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import json.JsonParser
import app.media.FileUtils
import org.greenrobot.eventbus.EventBus
import app.billing.purchase.PurchaseStubD
import app.strings.StringDecoder

class MainActivity : BaseActivity() {

    private class ConfirmPopListenerImpl : ConfirmPop.OnConfirmClickListener {
        override fun onConfirm() {
            EventBus.getDefault().post(PurchaseStubD())
        }

        override fun onCancel() {}

    }

    class AdConfigObserver : Observer<AdConfigModel> {
        override fun onSubscribe(d: Disposable) {

        }

        override fun onError(e: Throwable) {
            e.printStackTrace()
        }

        override fun onComplete() {

        }

        override fun onNext(adConfigModel: AdConfigModel) {
            val json = JsonParser.toJSONString(adConfigModel)
            vwWWVVwvvv_2.vwwVVWWwwW().WVwVvvvWwv(
                StringDecoder.decode("", ""),
                json
            )
            try {
                val country = adConfigModel.data.ad.identity.country
                if (country != null) {
                    FileUtils.languageCode = country
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var mInitialAd: InterstitialAd? = null

    private var mIntretialAd: InterstitialAd? = null

    class UpdateBeanTypeToken: TypeToken<BaseBean<UpdateBean>>(){}

    private class FullScreenAdCallbackA(
        private val activity:MainActivity,
    ): FullScreenContentCallback(){
        override fun onAdClicked() {
        }

        override fun onAdDismissedFullScreenContent() {
            activity.mIntretialAd = null
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.mIntretialAd = null
        }

        override fun onAdImpression() {
        }

        override fun onAdShowedFullScreenContent() {
        }
    }

    private class FullScreenAdCallbackB(
        private val activity:MainActivity,
    ): FullScreenContentCallback(){
        override fun onAdClicked() {
        }

        override fun onAdDismissedFullScreenContent() {
            activity.mInitialAd = null
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.mInitialAd = null
        }

        override fun onAdImpression() {
        }

        override fun onAdShowedFullScreenContent() {
        }
    }

    private class IronSourceAdListenerB() : LevelPlayInterstitialListener {
        override fun onAdReady(adInfo: AdInfo) {
        }

        override fun onAdLoadFailed(ironSourceError: IronSourceError) {
        }

        override fun onAdOpened(adInfo: AdInfo) {
        }

        override fun onAdShowSucceeded(adInfo: AdInfo) {
        }

        override fun onAdShowFailed(ironSourceError: IronSourceError, adInfo: AdInfo) {
        }

        override fun onAdClicked(adInfo: AdInfo) {
        }

        override fun onAdClosed(adInfo: AdInfo) {
        }
    }

    private class IronSourceAdListenerA() : LevelPlayInterstitialListener {
        override fun onAdReady(adInfo: AdInfo) {
        }

        override fun onAdLoadFailed(ironSourceError: IronSourceError) {
        }

        override fun onAdOpened(adInfo: AdInfo) {
        }

        override fun onAdShowSucceeded(adInfo: AdInfo) {
        }

        override fun onAdShowFailed(ironSourceError: IronSourceError, adInfo: AdInfo) {
        }

        override fun onAdClicked(adInfo: AdInfo) {
        }

        override fun onAdClosed(adInfo: AdInfo) {
         }
    }

}
