package com.ellevan.saver.ui.fragment

import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.ellevan.saver.R
import util.ActivityState
import util.ViewVisibility

class NativeAdListener(
    private val activity: FragmentActivity,
    private val fragment: HomeFragment,
) : AdListener() {

    override fun onAdFailedToLoad(errorCode: LoadAdError) {
        if (ActivityState.isActivityDestroyed(activity)) {
            return
        }
        val adContainer = fragment.view?.findViewById<RelativeLayout>(R.id.layoutHomeNativeHolder)
        if (adContainer != null) {
            ViewVisibility.hide(adContainer)
        }
    }

    override fun onAdClicked() {
        ActivityState.isActivityDestroyed(activity)
    }
}
