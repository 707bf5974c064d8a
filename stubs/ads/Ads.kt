// Stand-in for the Google Mobile Ads SDK (not Google's code): only the classes that AdManager
// calls. It shows nothing: a load succeeds, show reports the ad shown, grants the reward of a
// rewarded ad and reports the ad dismissed after SHOW_MILLIS on the main thread.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

/** What the stand-in's ads share: an ad "shown" for SHOW_MILLIS, then dismissed. */
abstract class StandInFullScreenAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    protected fun present(duringShow: () -> Unit) {
        fullScreenContentCallback?.onAdShowedFullScreenContent()
        duringShow()
        // Dismissed on a fixed timer; a real full-screen ad is dismissed when the user closes it.
        Handler(Looper.getMainLooper()).postDelayed({ fullScreenContentCallback?.onAdDismissedFullScreenContent() }, SHOW_MILLIS)
    }

    companion object {
        const val SHOW_MILLIS = 5_000L

        fun <AdT> deliver(callback: AdLoadCallback<AdT>, ad: AdT) {
            Handler(Looper.getMainLooper()).post { callback.onAdLoaded(ad) }
        }
    }
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: com.google.android.gms.ads.rewarded.RewardItem)
}
