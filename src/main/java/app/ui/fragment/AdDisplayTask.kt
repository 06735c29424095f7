/*
 * Stands in for player controls so that a start request shows an ad instead of playing: isPlaying
 * always reports false, and start builds a fresh AdRequestHandler with the wrapped handler's
 * player source and ads manager, then loads it over the current activity.
 */
package app.ui.fragment

import app.ads.AdsController
import app.ads.PlayerControls
import com.zenvivex.mirelia.MireliaApplication

class AdDisplayTask(val adRequestHandler: AdRequestHandler) : PlayerControls {
    override fun isPlaying(): Boolean {
        return false
    }

    override fun start() {
        // After six shown ads one call is skipped and the counter starts over.
        if (AdsController.instanceCount < 6) {
            // With no current activity nothing is shown and the shared count is not raised.
            MireliaApplication.ActivityHolder.current()?.let { activity ->
                AdsController.instanceCount++
                AdRequestHandler().also { handler ->
                    handler.playerSource = adRequestHandler.playerSource
                    handler.adsManager = adRequestHandler.adsManager
                    try {
                        handler.loadAd(activity.supportFragmentManager, AdRequestHandler.TAG)
                    } catch (t: Throwable) {
                        // failures to show are ignored
                    }
                }
            }
        } else {
            AdsController.instanceCount = 0
        }
    }
}
