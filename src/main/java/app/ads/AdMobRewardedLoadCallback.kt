/*
 * Follows the rewarded-interstitial callback's flow for AdMob rewarded ads: it attaches the shared
 * full-screen callback, sets verification options, stores the ad in admobRewardedAd, then calls
 * notifyAdLoaded, which reads that field for responseInfo.
 */
package app.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions

internal class AdMobRewardedLoadCallback(private val manager: FullScreenAdManager) :
    RewardedAdLoadCallback() {
    override fun onAdLoaded(ad: RewardedAd) {
        ad.fullScreenContentCallback = manager.fullScreenCallback
        val options =
            ServerSideVerificationOptions.Builder()
        manager.trackingUtils.userId?.let {
            options.setUserId(
                it
            )
        }
        manager.customData?.let { options.setCustomData(it) }
        // The options are built at load time, so customData changed afterwards does not reach this
        // ad.
        ad.setServerSideVerificationOptions(options.build())
        manager.admobRewardedAd = ad
        manager.notifyAdLoaded(AdProvider.ADMOB)
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        FullScreenAdManager.handleLoadFailure(
            manager, AdProvider.ADMOB, error.code
        )
    }
}
