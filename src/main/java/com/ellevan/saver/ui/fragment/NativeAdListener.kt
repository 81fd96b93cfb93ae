/*
 * Hides the layoutHomeNativeHolder container of a HomeFragment through ImageLoader.hide when a
 * native ad fails to load.
 */
package com.ellevan.saver.ui.fragment

import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.ellevan.saver.R
import com.blankj.utilcode.util.ActivityUtils
import app.util.ImageLoader

class NativeAdListener(
    private val activity: FragmentActivity,
    private val fragment: HomeFragment,
) : AdListener() {

    override fun onAdFailedToLoad(error: LoadAdError) {
        // Returning here avoids touching the fragment's views once the activity is no longer
        // alive.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return
        }
        val adContainer = fragment.view?.findViewById<RelativeLayout>(R.id.layoutHomeNativeHolder)
        if (adContainer != null) {
            ImageLoader.hide(adContainer)
        }
    }

    override fun onAdClicked() {
        !ActivityUtils.isActivityAlive(activity)
    }
}
