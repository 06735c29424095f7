/*
 * Receives the AdMob interstitial load result for one FullScreenAdManager. A loaded ad gets the
 * manager's shared full-screen callback and is stored before notifyAdLoaded runs, and a failure
 * goes to handleLoadFailure.
 */
package app.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class AdMobInterstitialLoadCallback(private val manager: FullScreenAdManager) :
    InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {
        ad.fullScreenContentCallback = manager.fullScreenCallback
        manager.admobInterstitialAd = ad
        manager.notifyAdLoaded(AdProvider.ADMOB)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        FullScreenAdManager.handleLoadFailure(
            manager, AdProvider.ADMOB, error.code
        )
    }
}
