package com.video.reelrewards

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Anuncios de Google Mobile Ads: el intersticial del reproductor y el bonificado del regalo.
 * onAdClosed corre al cerrarse el anuncio y también si no carga o no se muestra, para que la
 * reproducción nunca se quede en pausa.
 */
object AdManager {
    // Bloques de anuncios de prueba de Google Mobile Ads
    private const val INTERSTITIAL_AD_UNIT = "ca-app-pub-3940256099942544/1033173712"
    private const val REWARDED_AD_UNIT = "ca-app-pub-3940256099942544/5224354917"

    /**
     * Each call loads a new ad and shows it as soon as it loads.
     */
    fun showInterstitialAd(activity: Activity, onAdClosed: () -> Unit) {
        InterstitialAd.load(activity, INTERSTITIAL_AD_UNIT, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                // The callback is attached before show(), so both dismissal and a failed show
                // reach onAdClosed.
                ad.fullScreenContentCallback = cierre(onAdClosed)
                ad.show(activity)
            }

            // A load failure resumes the caller straight away, with no ad shown.
            override fun onAdFailedToLoad(error: LoadAdError) = onAdClosed()
        })
    }

    fun showRewardedAd(activity: Activity, onRewardEarned: () -> Unit, onAdClosed: () -> Unit) {
        RewardedAd.load(activity, REWARDED_AD_UNIT, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                ad.fullScreenContentCallback = cierre(onAdClosed)
                // onRewardEarned runs only when the SDK grants the reward. onAdClosed still runs
                // on dismissal, so a completed view calls both.
                ad.show(activity) { onRewardEarned() }
            }

            override fun onAdFailedToLoad(error: LoadAdError) = onAdClosed()
        })
    }

    private fun cierre(onAdClosed: () -> Unit) = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() = onAdClosed()

        override fun onAdFailedToShowFullScreenContent(error: AdError) = onAdClosed()
    }
}
