/*
 * Handles Yandex ad events for one FullScreenAdManager in three roles: load listener for app-open
 * ads, event listener for interstitial and rewarded ads, and holder for the custom rewarded
 * dialog. Each event updates the manager's showing and shown flags, resets its state or forwards
 * to the manager's listener. Every branch on type does the same work.
 */
package app.ads

import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

internal class YandexFullScreenListener(
    internal val manager: FullScreenAdManager,
    private val type: Int,
) :
    AppOpenAdLoadListener,
    InterstitialAdEventListener,
    RewardedAdEventListener {
    /**
     * These private hooks, like the click and impression overrides, do nothing.
     */
    private fun onDismissTracked() {
    }

    private fun onClickTracked() {
    }

    private fun trackImpressionData(data: ImpressionData?) {
    }

    private fun trackImpression(data: ImpressionData) {
    }

    override fun onAdClicked() {
    }

    /**
     * Dismissal clears both flags and then the whole state, so the ad is dropped and detached
     * before the manager's listener hears onAdFailed. getAdUnitId runs after the reset and queries
     * the provider again.
     */
    override fun onAdDismissed() {
        when (type) {
            0 -> {
                manager.showing = false
                manager.shown = false
                manager.resetState()
                manager.listener?.onAdFailed(AdProvider.YANDEX, manager.getAdUnitId())
            }

            2 -> {
                manager.showing = false
                manager.shown = false
                manager.resetState()
                manager.listener?.onAdFailed(AdProvider.YANDEX, manager.getAdUnitId())
            }

            else -> {
                manager.showing = false
                manager.shown = false
                manager.resetState()
                manager.listener?.onAdFailed(AdProvider.YANDEX, manager.getAdUnitId())
            }
        }
    }

    /**
     * Forwards only the reward amount; the reward type is not passed on.
     */
    override fun onRewarded(reward: Reward) {
        manager.listener?.onAdProgress(AdProvider.YANDEX, reward.amount)
    }

    /**
     * Reached for app-open loads, the one role in which this class serves as a load listener. The
     * failure goes to the shared handler.
     */
    override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        when (type) {
            0 -> FullScreenAdManager.handleLoadFailure(
                manager, AdProvider.YANDEX, adRequestError.code
            )

            2 -> FullScreenAdManager.handleLoadFailure(
                manager, AdProvider.YANDEX, adRequestError.code
            )

            else -> FullScreenAdManager.handleLoadFailure(
                manager, AdProvider.YANDEX, adRequestError.code
            )
        }
    }

    /**
     * State is reset before the listener sees the error, so a loadAd called from that callback is
     * not blocked by the loading flag.
     */
    override fun onAdFailedToShow(adError: AdError) {
        when (type) {
            0 -> {
                manager.resetState()
                manager.listener?.onAdError(AdProvider.YANDEX, AdWrapperError(null, adError))
            }

            2 -> {
                manager.resetState()
                manager.listener?.onAdError(AdProvider.YANDEX, AdWrapperError(null, adError))
            }

            else -> {
                manager.resetState()
                manager.listener?.onAdError(AdProvider.YANDEX, AdWrapperError(null, adError))
            }
        }
    }

    override fun onAdImpression(impressionData: ImpressionData?) {
    }


    /**
     * Attaches the type-0 YandexLoadListener for show events, stores the ad and records
     * loadStartTime in wall-clock milliseconds. It then notifies the manager, which cancels the
     * timeout.
     */
    override fun onAdLoaded(ad: AppOpenAd) {
        ad.setAdEventListener(manager.yandexAppOpenEventListener)
        manager.yandexAppOpenAd = ad
        manager.loadStartTime = System.currentTimeMillis()
        manager.notifyAdLoaded(AdProvider.YANDEX)
    }

    /**
     * Marks the ad as showing and shown and reports the current unit id with responseInfo, which
     * notifyAdLoaded does not fill from Yandex ads.
     */
    override fun onAdShown() {
        when (type) {
            0 -> {
                manager.showing = true
                manager.shown = true
                manager.listener?.onAdResponse(
                    AdProvider.YANDEX, manager.getAdUnitId(), manager.responseInfo
                )
            }

            2 -> {
                manager.showing = true
                manager.shown = true
                manager.listener?.onAdResponse(
                    AdProvider.YANDEX, manager.getAdUnitId(), manager.responseInfo
                )
            }

            else -> {
                manager.showing = true
                manager.shown = true
                manager.listener?.onAdResponse(
                    AdProvider.YANDEX, manager.getAdUnitId(), manager.responseInfo
                )
            }
        }
    }

}
