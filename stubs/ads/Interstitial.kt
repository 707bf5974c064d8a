// Stand-in for the Google Mobile Ads SDK's interstitial ad (see Ads.kt).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.StandInFullScreenAd

class InterstitialAd private constructor() : StandInFullScreenAd() {
    /**
     * Displays nothing, unlike the real SDK; it reports the ad shown, then dismissed 5 s later.
     */
    fun show(activity: Activity) = present {}

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) =
            deliver(callback, InterstitialAd())
    }
}

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()
