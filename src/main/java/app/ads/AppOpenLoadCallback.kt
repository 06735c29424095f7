/*
 * Receives the AdMob app-open load result. On success it hands the ad to the manager; on failure
 * it passes the error code to the manager's shared failure handler.
 */
package app.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

internal class AppOpenLoadCallback(private val adManager: FullScreenAdManager) : AppOpenAd.AppOpenAdLoadCallback() {

    override fun onAdLoaded(ad: AppOpenAd) {
        // Attached before the ad is stored, so every later show event reaches the manager's
        // callbacks.
        ad.fullScreenContentCallback = adManager.fullScreenCallback
        adManager.admobAppOpenAd = ad
        adManager.loadStartTime = System.currentTimeMillis()
        adManager.notifyAdLoaded(AdProvider.ADMOB)
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        FullScreenAdManager.handleLoadFailure(adManager, AdProvider.ADMOB, adError.code)
    }
}
