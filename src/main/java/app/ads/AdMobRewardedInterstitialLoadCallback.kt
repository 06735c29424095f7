/*
 * Receives the AdMob rewarded-interstitial load result for one FullScreenAdManager. On success it
 * attaches the shared full-screen callback and server-side verification options built from the
 * tracking user id and the manager's customData. It then stores the ad and notifies the manager,
 * and failures go to handleLoadFailure.
 */
package app.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

internal class AdMobRewardedInterstitialLoadCallback(private val manager: FullScreenAdManager) :
    RewardedInterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedInterstitialAd) {
        ad.fullScreenContentCallback = manager.fullScreenCallback
        val options =
            ServerSideVerificationOptions.Builder()
        // Either value may be null, and a null one is left unset on the builder.
        manager.trackingUtils.userId?.let {
            options.setUserId(
                it
            )
        }
        manager.customData?.let { options.setCustomData(it) }
        ad.setServerSideVerificationOptions(options.build())
        manager.admobRewardedInterstitialAd = ad
        manager.notifyAdLoaded(AdProvider.ADMOB)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        FullScreenAdManager.handleLoadFailure(
            manager, AdProvider.ADMOB, error.code
        )
    }

}
