/*
 * Reacts to interstitial lifecycle events for AdsController. It mostly settles a pending player
 * FAB request held in fabAdListener, which completes with true only from onAdFailed. Every path
 * that settles the request also clears it, so it completes at most once. onAdResponse logs the
 * show to tracking and AppsFlyer and stores per-placement counters in config. It also prepares an
 * AdEvent as the controller's pendingRecord. Whether fabAdListener is set at that moment decides
 * between the player FAB and in-app branches.
 */
package app.ads

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.billing.hide
import com.zenvivex.mirelia.MireliaApplication
import com.appsflyer.AppsFlyerLib
import com.google.android.gms.ads.ResponseInfo
import kotlinx.coroutines.launch
import java.util.Date

class InterstitialEventListener(private val controller: AdsController) : AdListener {

    /**
     * Fixed answers: always loaded and a count of -1, whatever the ad state.
     */
    override fun isAdLoaded(): Boolean = true

    override fun getAdCount(): Int = -1

    override fun onAdStarted() {
        // Drop a pending player FAB request if its interstitial has not been shown yet
        if (controller.fabAdListener != null && !controller.fabInterstitial.shown) {
            controller.fabInterstitial.resetState()
            controller.fabAdListener?.complete(false)
            controller.fabAdListener = null
        }
    }

    /**
     * Logs the event, then picks the placement. With a FAB request pending, it completes true and
     * is cleared, and showInterstitial gets PLAYER_FAB. Otherwise showInterstitial gets
     * APP_SCREEN.
     */
    override fun onAdFailed(provider: AdProvider, adUnitId: String?) {
        controller.onPlayerInterstitialEvent(
            "interstitial",
            provider,
            false,
            false,
            adUnitId,
        )
        val playerFab = controller.fabAdListener
        val placement = if (playerFab != null) {
            playerFab.complete(true)
            controller.fabAdListener = null
            FabPlacement.PLAYER_FAB
        } else {
            FabPlacement.APP_SCREEN
        }
        controller.showInterstitial(placement, false)
    }

    /**
     * With no current activity the FAB request completes false. With an activity but another ad
     * already showing, nothing happens and the request stays pending.
     */
    override fun onAdLoaded(provider: AdProvider) {
        val activity = MireliaApplication.ActivityHolder.currentActivity()

        val playerFab = controller.fabAdListener
        if (playerFab != null) {
            if (activity != null) {
                // Show right away unless another ad is already on screen
                if (!controller.isAdShowing()) {
                    controller.fabInterstitial.showAd(activity)
                }
            } else {
                playerFab.complete(false)
                controller.fabAdListener = null
            }
        }
    }

    override fun onAdProgress(provider: AdProvider, progress: Int) {}

    /**
     * An error settles a pending FAB request as not shown.
     */
    override fun onAdError(provider: AdProvider, error: AdWrapperError) {
        val playerFab = controller.fabAdListener
        if (playerFab != null) {
            playerFab.complete(false)
            controller.fabAdListener = null
        }
    }

    /**
     * Fires a local "ads_opened" broadcast first, whatever the placement.
     */
    override fun onAdResponse(provider: AdProvider, adUnitId: String?, responseInfo: ResponseInfo?) {
        val tracker = controller.trackingUtils
        val scope = controller.ioScope
        val appContext = controller.appContext

        LocalBroadcastManager.getInstance(appContext).sendBroadcast(Intent("ads_opened"))

        if (controller.fabAdListener != null) {
            // The FAB branch stores the counter and the current time. The in-app branch stores the
            // record's own timestamp under "iatc" instead.
            val playerFabData = AdsController.fetchAdRecord(controller, "pfat", " pfavc", " pfadc", null)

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
            val iatData = AdsController.fetchAdRecord(controller, "iat", " iavc", " iadc", "iatc")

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

        // Start time of the ad view that pendingRecord describes.
        controller.recordStartDate = Date()

        val record = AdEvent()
        // Maps each AdProvider value to a provider label; CUSTOM maps to "mirelia".
        record.provider = (
            when (provider) {
                AdProvider.ADMOB -> "admob"
                AdProvider.YANDEX -> "yandex"
                AdProvider.CUSTOM -> "mirelia"
            }
        )
        record.adType = "interstitial"
        record.adUnitId = adUnitId
        record.responseId = responseInfo?.responseId
        record.mediationAdapter = responseInfo?.mediationAdapterClassName
        controller.pendingRecord = record

        // The FAB view is hidden only when the request is still pending.
        controller.fabAdListener?.let { it.view.hide() }

        scope.launch {
            AdsController.fetchAdRecord(controller, "ydai", " ydac", " ydad", "ydat")
        }
    }

    override fun onAdClicked(provider: AdProvider) {}

    /**
     * On impression a pending request whose interstitial has not been shown completes with false.
     */
    override fun onAdImpression(provider: AdProvider) {
        val playerFab = controller.fabAdListener
        if (playerFab != null && !controller.fabInterstitial.shown) {
            playerFab.complete(false)
            controller.fabAdListener = null
        }
    }
}
