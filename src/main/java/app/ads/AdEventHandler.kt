package app.ads

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.ResponseInfo
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Locale

/** Ad callbacks: mode 0 handles app open ads, any other mode handles rewarded ads. */
class AdEventHandler(
        val owner: AdsController,
        val mode: Int
) : AdListener {
    override val adCount: Int
        get() = when (mode) {
            0 -> -1
            else -> -1
        }

    private fun reset() {}

    override fun onInitialized() {
        when (mode) {
            0 -> {}
            else -> {
                // Without a placement no rewarded view is pending, so initialization shows
                // nothing.
                val placement = owner.currentPlacement ?: return
                val paused = when (placement) {
                    AdPlacement.PLAYER -> owner.playerScreen.isPaused
                    AdPlacement.READER -> owner.readerScreen.isPaused
                }
                // A rewarded ad is shown only while the owning screen is not paused and a reward
                // request still exists.
                if (!paused && owner.rewardRequest != null) {
                    owner.showRewarded(placement, false)
                }
            }
        }
    }

    override fun isAdLoaded(): Boolean = when (mode) {
        0 -> true
        else -> true
    }

    override fun onAdOpened(provider: AdProvider, unitId: String?, info: ResponseInfo?) {
        when (mode) {
            0 -> {
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(Intent("ads_opened"))
                owner.handleAdOpened()
                owner.lastShownAt = Date()
                val impression = AdImpression()
                impression.network = when (provider) {
                    AdProvider.ADMOB -> "admob"
                    AdProvider.YANDEX -> "yandex"
                    AdProvider.CUSTOM -> "acme"
                }
                impression.format = "app_open"
                impression.adUnitId = unitId
                owner.currentImpression = impression
                val counter = owner.updateShowCounter("aoat", "aoavc", "aoadc", "aoatc")
                // The report runs in the owner's coroutine scope, so this callback does not wait
                // for it.
                owner.scope.launch { owner.reportAppOpenShown() }
                owner.analytics.logAdEvent(
                        provider.analyticsSource(),
                        "App open ad shown",
                        counter.monthlyCounter,
                        counter.counter
                )
                // This uses the owner's clock, while lastShownAt above takes the system time from
                // Date().
                owner.lastAppOpenShownMillis = owner.clock.currentMillis()
            }
            else -> {
                LocalBroadcastManager.getInstance(owner.context).sendBroadcast(Intent("ads_opened"))
                owner.handleAdOpened()
                owner.lastShownAt = Date()
                val impression = AdImpression()
                impression.network = when (provider) {
                    AdProvider.ADMOB -> "admob"
                    AdProvider.YANDEX -> "yandex"
                    AdProvider.CUSTOM -> "acme"
                }
                impression.format = "rewarded"
                impression.adUnitId = unitId
                // Both fields stay null when the provider supplies no ResponseInfo.
                impression.responseId = info?.responseId
                impression.mediationAdapter = info?.mediationAdapterClassName
                owner.currentImpression = impression
                val counter = owner.updateShowCounter("rat", " ravc", " radc", " ratc")
                owner.analytics.logAdEvent(
                        provider.analyticsSource(),
                        "Rewarded video shown",
                        counter.monthlyCounter,
                        counter.counter
                )
                val analytics = owner.analytics
                val params = analytics.baseParams()
                params["type"] = "admob"
                AppsFlyerLib.getInstance().logEvent(analytics.context, "admob_rewarded_show", params)
            }
        }
    }

    override fun onAdFailedToShow(provider: AdProvider, error: AdShowError) {}

    override fun onAdClicked(provider: AdProvider) {}

    /**
     * The amount is stored even when zero; onAdDismissed reads it to decide whether the view was
     * rewarded.
     */
    override fun onUserReward(provider: AdProvider, amount: Int) {
        when (mode) {
            0 -> {}
            else -> {
                owner.rewardAmount = amount
                // The reward event is logged only for a positive amount.
                if (amount > 0) {
                    val type = when (provider) {
                        AdProvider.ADMOB -> "admob"
                        AdProvider.YANDEX -> "yandex"
                        AdProvider.CUSTOM -> "custom"
                    }
                    val analytics = owner.analytics
                    val params = analytics.baseParams()
                    params["type"] = type
                    AppsFlyerLib.getInstance().logEvent(analytics.context, "admob_rewarded_reward", params)
                }
            }
        }
    }

    override fun onAdLoaded(provider: AdProvider) {
        when (mode) {
            0 -> {}
            else -> {
                val placement = owner.currentPlacement
                if (placement != null) {
                    val paused = when (placement) {
                        AdPlacement.PLAYER -> owner.playerScreen.isPaused
                        AdPlacement.READER -> owner.readerScreen.isPaused
                    }
                    val request = owner.rewardRequest
                    // A load alone does not show the ad: the request must still be waiting and the
                    // screen not paused.
                    if (request != null && request.isWaiting() && !paused) {
                        owner.showRewarded(placement, false)
                    }
                }
            }
        }
    }

    override fun onAdFailedToLoad(provider: AdProvider) {
        when (mode) {
            0 -> {}
            else -> {
                val request = owner.rewardRequest
                // Unlike onAdLoaded, this does not check the pause state and calls showRewarded
                // while the request is still waiting.
                if (request != null && request.isWaiting()) {
                    val placement = owner.currentPlacement
                    if (placement != null) {
                        owner.showRewarded(placement, false)
                    }
                }
            }
        }
    }

    override fun onAdDismissed(provider: AdProvider, unitId: String?) {
        when (mode) {
            0 -> {
                owner.reportAdClosed("app_open", provider, false, false, unitId)
                // Dismissing an app open ad always schedules the next one.
                owner.appOpenScheduler.schedule(-1L, owner.context)
            }
            else -> {
                // The amount is read and then zeroed, so the next rewarded view never inherits
                // this reward.
                val rewarded = owner.rewardAmount > 0
                owner.rewardAmount = 0
                val counter = owner.updateShowCounter("rat", " ravc", " radc", " ratc")
                owner.scope.launch { owner.reportRewardedCounter(counter) }
                owner.analytics.logAdEvent(
                        provider.analyticsSource(),
                        String.format(
                                Locale.US,
                                "Rewarded video finished %s reward",
                                if (rewarded) "with" else "without"
                        ),
                        counter.monthlyCounter,
                        counter.counter
                )
                if (rewarded) {
                    val total = counter.total
                    // Every fifth rewarded view gets its own event
                    if (total > 0L && total % 5 == 0L) {
                        val analytics = owner.analytics
                        // The total is appended to the event name, e.g. a total of 10 logs
                        // "admob_rewarded_reward10".
                        AppsFlyerLib.getInstance().logEvent(analytics.context, "admob_rewarded_reward$total", null)
                    }
                }
                owner.reportAdClosed("rewarded", provider, rewarded, false, unitId)
                // The waiting request is completed before it is cleared. Clearing the request and
                // placement stops later load, failure and init callbacks from showing an ad for
                // it.
                owner.rewardRequest?.complete()
                owner.rewardRequest = null
                owner.currentPlacement = null
            }
        }
    }
}
