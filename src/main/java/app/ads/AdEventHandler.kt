/*
 * Handles ad lifecycle callbacks for one of two ad kinds chosen by mode: 0 for app open ads and
 * any other value for rewarded ads. The rewarded branch relies on state shared through owner.
 * While pendingType and playerControls are both set, a rewarded request is waiting, and the start,
 * load and impression callbacks call showRewarded. onAdResponse builds the impression record and
 * logs it, and onAdProgress stores the reward amount. onAdFailed then reports whether a reward was
 * earned, resumes playerControls and clears the request. For app open ads, only the response and
 * failure callbacks do anything: the first logs and saves counters, the second reports the outcome
 * and loads a new ad.
 */
package app.ads

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.MireliaApplication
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
    /**
     * Both modes return -1, so the count does not depend on mode.
     */
    override fun getAdCount(): Int = when (mode) {
            0 -> -1
            else -> -1
        }

    private fun reset() {}

    override fun onAdStarted() {
        when (mode) {
            0 -> {}
            else -> {
                // With no pending placement there is no rewarded request to serve, so the callback
                // ends here.
                val placement = owner.pendingType ?: return
                // The screens count as paused while no activity is in front.
                val paused = MireliaApplication.currentActivity() == null
                // Every showRewarded call in this class passes false as its second argument.
                if (!paused && owner.playerControls != null) {
                    owner.showRewarded(placement, false)
                }
            }
        }
    }

    /**
     * Both modes report true, whatever the real load state is.
     */
    override fun isAdLoaded(): Boolean = when (mode) {
        0 -> true
        else -> true
    }

    override fun onAdResponse(provider: AdProvider, unitId: String?, info: ResponseInfo?) {
        when (mode) {
            0 -> {
                LocalBroadcastManager.getInstance(owner.appContext).sendBroadcast(Intent("ads_opened"))
                owner.recordStartDate = Date()
                val impression = AdEvent()
                // CUSTOM is labelled "acme" in the impression record, while the analytics params
                // further down use "custom" for the same provider.
                impression.provider = when (provider) {
                    AdProvider.ADMOB -> "admob"
                    AdProvider.YANDEX -> "yandex"
                    AdProvider.CUSTOM -> "acme"
                }
                impression.adType = "app_open"
                impression.adUnitId = unitId
                owner.pendingRecord = impression
                val counter = AdsController.fetchAdRecord(owner, "aoat", "aoavc", "aoadc", "aoatc")
                // The counters are written back on ioScope, so logAdEvent below can run before the
                // new values are stored.
                owner.ioScope.launch {
                    owner.config.setInt("aoavc", counter.counter)
                    owner.config.setLong("aoatc", counter.timestamp)
                }
                owner.trackingUtils.logAdEvent(
                        provider.toSdkProvider(),
                        "App open ad shown",
                        counter.day,
                        counter.counter
                )
            }
            else -> {
                LocalBroadcastManager.getInstance(owner.appContext).sendBroadcast(Intent("ads_opened"))
                owner.recordStartDate = Date()
                val impression = AdEvent()
                impression.provider = when (provider) {
                    AdProvider.ADMOB -> "admob"
                    AdProvider.YANDEX -> "yandex"
                    AdProvider.CUSTOM -> "acme"
                }
                impression.adType = "rewarded"
                impression.adUnitId = unitId
                // Both fields stay null when info is null.
                impression.responseId = info?.responseId
                impression.mediationAdapter = info?.mediationAdapterClassName
                owner.pendingRecord = impression
                // Uses the same keys as onAdFailed, but this branch only reads the counters and
                // does not save them.
                val counter = AdsController.fetchAdRecord(owner, "rat", " ravc", " radc", " ratc")
                owner.trackingUtils.logAdEvent(
                        provider.toSdkProvider(),
                        "Rewarded video shown",
                        counter.day,
                        counter.counter
                )
                val analytics = owner.trackingUtils
                val params = analytics.getCommonParams()
                params["type"] = when (provider) {
                    AdProvider.ADMOB -> "admob"
                    AdProvider.YANDEX -> "yandex"
                    AdProvider.CUSTOM -> "custom"
                }
                // The AppsFlyer event carries the common tracking params plus the provider type.
                AppsFlyerLib.getInstance().logEvent(analytics.context, "admob_rewarded_show", params)
            }
        }
    }

    override fun onAdError(provider: AdProvider, error: AdWrapperError) {}

    override fun onAdClicked(provider: AdProvider) {}

    override fun onAdProgress(provider: AdProvider, amount: Int) {
        when (mode) {
            0 -> {}
            else -> {
                // The latest amount is always stored, even when it is zero, so onAdFailed sees the
                // most recent value. A later 0 therefore wipes out an earlier positive reward.
                owner.rewardAmount = amount
                if (amount > 0) {
                    val type = when (provider) {
                        AdProvider.ADMOB -> "admob"
                        AdProvider.YANDEX -> "yandex"
                        AdProvider.CUSTOM -> "custom"
                    }
                    val analytics = owner.trackingUtils
                    val params = analytics.getCommonParams()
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
                val placement = owner.pendingType
                if (placement != null) {
                    val paused = MireliaApplication.currentActivity() == null
                    val request = owner.playerControls
                    // A load alone does not show the ad: the request must still be waiting (it is
                    // cleared once done) and the screen not paused.
                    if (request != null && !paused) {
                        owner.showRewarded(placement, false)
                    }
                }
            }
        }
    }

    /**
     * Unlike onAdStarted and onAdLoaded, this path does not check whether a screen is in front
     * before showing.
     */
    override fun onAdImpression(provider: AdProvider) {
        when (mode) {
            0 -> {}
            else -> {
                val request = owner.playerControls
                if (request != null) {
                    val placement = owner.pendingType
                    if (placement != null) {
                        owner.showRewarded(placement, false)
                    }
                }
            }
        }
    }

    override fun onAdFailed(provider: AdProvider, unitId: String?) {
        when (mode) {
            0 -> {
                owner.onAppOpenEvent("app_open", provider, false, false, unitId)
                // After reporting the failed app open ad, another one is loaded at once, passing
                // -1L.
                owner.appOpen.loadAd(-1L, owner.appContext)
            }
            else -> {
                // The reward flag is read before rewardAmount is reset, so the next ad starts with
                // no reward.
                val rewarded = owner.rewardAmount > 0
                owner.rewardAmount = 0
                val counter = AdsController.fetchAdRecord(owner, "rat", " ravc", " radc", " ratc")
                owner.ioScope.launch {
                    owner.config.setInt(" ravc", counter.counter)
                    owner.config.setLong(" ratc", counter.timestamp)
                }
                owner.trackingUtils.logAdEvent(
                        provider.toSdkProvider(),
                        String.format(
                                Locale.US,
                                "Rewarded video finished %s reward",
                                if (rewarded) "with" else "without"
                        ),
                        counter.day,
                        counter.counter
                )
                if (rewarded) {
                    // For example, a timestamp of 10 logs "admob_rewarded_reward10". A value of 7
                    // logs nothing, and 0 never logs.
                    val total = counter.timestamp
                    // Every fifth rewarded view gets its own event
                    if (total > 0L && total % 5 == 0L) {
                        val analytics = owner.trackingUtils
                        AppsFlyerLib.getInstance().logEvent(analytics.context, "admob_rewarded_reward$total", null)
                    }
                }
                owner.onReaderRewardedEvent("rewarded", provider, rewarded, false, unitId)
                // The player is resumed first, then both fields are cleared. After that, later
                // onAdStarted, onAdLoaded or onAdImpression callbacks find no request and do not
                // show the ad again.
                owner.playerControls?.start()
                owner.playerControls = null
                owner.pendingType = null
            }
        }
    }
}
