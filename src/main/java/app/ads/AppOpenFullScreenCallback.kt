/*
 * Forwards AdMob full-screen events for an app-open ad to its FullScreenAdManager. It updates the
 * manager's showing and shown flags and reports to the manager's listener.
 */
package app.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

internal class AppOpenFullScreenCallback(private val adManager: FullScreenAdManager) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        adManager.showing = true
    }

    /**
     * Dismissal clears both flags and resets the manager before the listener hears about it. The
     * listener is told through onAdFailed, with the ad unit id.
     */
    override fun onAdDismissedFullScreenContent() {
        adManager.showing = false
        adManager.shown = false
        adManager.resetState()
        adManager.listener?.onAdFailed(AdProvider.ADMOB, adManager.getAdUnitId())
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        adManager.resetState()
        adManager.listener?.onAdError(AdProvider.ADMOB, AdWrapperError(adError, null))
    }

    /**
     * shown is set before onAdResponse runs, so the listener already sees the ad as shown.
     */
    override fun onAdImpression() {
        adManager.shown = true
        adManager.listener?.onAdResponse(AdProvider.ADMOB, adManager.getAdUnitId(), adManager.responseInfo)
    }
}
