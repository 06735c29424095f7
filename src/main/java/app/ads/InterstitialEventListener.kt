package app.ads

import app.billing.CommonUtils
import bundles.BundleUtils
import com.zenvivex.mirelia.MireliaApplication
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.ResponseInfo
import kotlinx.coroutines.launch
import app.support.GeneralUtils
import java.util.Date

/**
 * Every path that completes playerFabCallback also clears it, so a pending player FAB request
 * completes at most once.
 */
class InterstitialEventListener(private val controller: AdsController) : AdListener {

    override fun isAdLoaded(): Boolean = true

    override fun getAdCount(): Int = -1

    /**
     * A player FAB interstitial that is already shown keeps its pending request.
     */
    override fun onAdStarted() {
        // Drop a pending player FAB request if its interstitial has not been shown yet
        if (controller.playerFabCallback != null && !controller.playerFabInterstitial.shown) {
            controller.playerFabInterstitial.resetState()
            controller.playerFabCallback?.complete(false)
            controller.playerFabCallback = null
        }
    }

    /**
     * This is the only path that completes the player FAB request with true, and it then asks for
     * the next ad at the matching placement.
     */
    override fun onAdFailed(provider: AdProvider, adUnitId: String?) {
        controller.recordAdEvent(
            adType = "interstitial",
            provider = provider,
            dismissed = false,
            finished = false,
            adUnitId = adUnitId,
        )
        val playerFab = controller.playerFabCallback
        val placement = if (playerFab != null) {
            playerFab.complete(true)
            controller.playerFabCallback = null
            FabPlacement.PLAYER_FAB
        } else {
            FabPlacement.APP_SCREEN
        }
        controller.showAd(placement, false)
    }

    override fun onAdLoaded(provider: AdProvider) {
        val activity = MireliaApplication.ActivityHolder.currentActivity()

        val playerFab = controller.playerFabCallback
        if (playerFab != null) {
            // With no current activity the ad cannot be shown, so the request completes with false
            // right away.
            if (activity != null) {
                // Show right away unless another ad is already on screen
                if (!controller.hasActiveAd()) {
                    controller.playerFabInterstitial.showAd(activity)
                }
            } else {
                playerFab.complete(false)
                controller.playerFabCallback = null
            }
        }
    }

    override fun onAdProgress(provider: AdProvider, progress: Int) {}

    override fun onAdError(provider: AdProvider, error: AdWrapperError) {
        val playerFab = controller.playerFabCallback
        if (playerFab != null) {
            playerFab.complete(false)
            controller.playerFabCallback = null
        }
    }

    override fun onAdResponse(provider: AdProvider, adUnitId: String?, responseInfo: ResponseInfo?) {
        val tracker = controller.tracker
        val scope = controller.scope
        val appContext = controller.appContext

        GeneralUtils.dispatchIntent("ads_opened", BundleUtils.createBundle(appContext))

        // The counter keys and the AppsFlyer type depend on whether a player FAB request is
        // pending.
        if (controller.playerFabCallback != null) {
            val playerFabData = controller.fetchAdRecord("pfat", " pfavc", " pfadc", null)

            // The config writes run in a coroutine, while the tracker logs the values already
            // fetched without waiting for them.
            scope.launch {
                val config = controller.config
                config.setInt(" pfavc", playerFabData.counter)
                config.setLong(" pfadc", System.currentTimeMillis())
            }
            tracker.logAdEvent(provider.toSdkProvider(), "Interstitial for player FAB shown", playerFabData.day, playerFabData.counter)

            val params = tracker.getCommonParams()
            params["type"] = "player_fab"
            AppsFlyerLib.getInstance().logEvent(tracker.context, "admob_interstitial_show", params)
        } else {
            val iatData = controller.fetchAdRecord("iat", " iavc", " iadc", "iatc")

            scope.launch {
                val config = controller.config
                config.setInt(" iavc", iatData.counter)
                config.setLong("iatc", iatData.timestamp)
            }
            tracker.logAdEvent(provider.toSdkProvider(), "Interstitial shown", iatData.day, iatData.counter)

            val params2 = tracker.getCommonParams()
            params2["type"] = "in_app"
            AppsFlyerLib.getInstance().logEvent(tracker.context, "admob_interstitial_show", params2)
        }

        // The start time and pending record are set on every response, whichever branch ran above.
        controller.recordStartTime = Date()

        val record = AdEvent()
        record.setProvider(
            when (provider) {
                AdProvider.ADMOB -> "admob"
                AdProvider.YANDEX -> "yandex"
                AdProvider.CUSTOM -> "mirelia"
            }
        )
        record.setAdType("interstitial")
        record.setAdUnitId(adUnitId)
        record.setResponseId(responseInfo?.responseId)
        record.setMediationAdapter(responseInfo?.mediationAdapterClassName)
        controller.pendingRecord = record

        // The FAB view is hidden only while a player FAB request is pending.
        controller.playerFabCallback?.let { CommonUtils.hide(it.view) }

        scope.launch {
            controller.fetchAdRecord("ydai", " ydac", " ydad", "ydat")
        }
    }

    override fun onAdClicked(provider: AdProvider) {}

    /**
     * On impression the pending request completes with false.
     */
    override fun onAdImpression(provider: AdProvider) {
        val playerFab = controller.playerFabCallback
        if (playerFab != null) {
            playerFab.complete(false)
            controller.playerFabCallback = null
        }
    }
}
