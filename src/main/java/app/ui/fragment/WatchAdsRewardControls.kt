package app.ui.fragment

import androidx.appcompat.app.AppCompatActivity
import app.ads.AdsController
import app.ads.PlayerControls

/**
 * The controls the watch-ads overlay hands to the rewarded ad it queues. As with AdDisplayTask and
 * the resume dialog, the ad is not forced on screen at once, and when it is done the overlay comes
 * back with the same placement; the shared counter lets it come back six times, then skips once.
 */
class WatchAdsRewardControls(
    private val activity: AppCompatActivity?,
    private val dialog: WatchAdsDialog,
) : PlayerControls {
    override fun isPlaying(): Boolean = false

    override fun start() {
        if (AdsController.instanceCount < 6) {
            // Without an activity (the overlay was detached) nothing is shown and the count stays.
            val activity = activity ?: return
            AdsController.instanceCount++
            WatchAdsDialog.show(activity, dialog.placement)
        } else {
            AdsController.instanceCount = 0
        }
    }
}
