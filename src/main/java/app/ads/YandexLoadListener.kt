/*
 * Handles Yandex interstitial and rewarded load results and app-open show events for a
 * FullScreenAdManager. It also serves as a Yandex AdError whose description is noAdError's
 * message. Loaded ads get the manager's matching event listener and are stored before
 * notifyAdLoaded, and failures go to handleLoadFailure.
 */
package app.ads

import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdLoadListener

internal class YandexLoadListener(private val manager: FullScreenAdManager, private val type: Int) :
    AppOpenAdEventListener, AdError,
    InterstitialAdLoadListener,
    RewardedAdLoadListener {
    override fun onAdClicked() {
    }

    /**
     * Show events mirror YandexFullScreenListener: the flags are set first, then the listener gets
     * the current unit id.
     */
    override fun onAdShown() {
        manager.showing = true
        manager.shown = true
        manager.listener?.onAdResponse(
            AdProvider.YANDEX, manager.getAdUnitId(), manager.responseInfo
        )
    }

    override fun onAdImpression(adImpression: ImpressionData?) {
    }

    override fun onAdFailedToShow(adError: AdError) {
        manager.resetState()
        manager.listener?.onAdError(AdProvider.YANDEX, AdWrapperError(null, adError))
    }

    /**
     * Clears the flags and then the whole state, so the app-open ad is detached and dropped before
     * the listener hears onAdFailed.
     */
    override fun onAdDismissed() {
        manager.showing = false
        manager.shown = false
        manager.resetState()
        manager.listener?.onAdFailed(AdProvider.YANDEX, manager.getAdUnitId())
    }

    /**
     * Used when showAd passes this object as the error for a missing Yandex ad.
     */
    override fun getDescription(): String {
        return manager.noAdError.message
    }

    /**
     * Interstitial ads get the type-2 YandexFullScreenListener for show events.
     */
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        interstitialAd.setAdEventListener(manager.yandexInterstitialEventListener)
        manager.yandexInterstitialAd = interstitialAd
        manager.notifyAdLoaded(AdProvider.YANDEX)
    }

    override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        when (type) {
            2 -> FullScreenAdManager.handleLoadFailure(
                manager, AdProvider.YANDEX, adRequestError.code
            )

            else -> FullScreenAdManager.handleLoadFailure(
                manager, AdProvider.YANDEX, adRequestError.code
            )
        }
    }

    /**
     * Rewarded and rewarded-interstitial loads both land here and share yandexRewardedAd.
     */
    override fun onAdLoaded(rewardedAd: RewardedAd) {
        rewardedAd.setAdEventListener(manager.yandexRewardedEventListener)
        manager.yandexRewardedAd = rewardedAd
        manager.notifyAdLoaded(AdProvider.YANDEX)
    }

}
