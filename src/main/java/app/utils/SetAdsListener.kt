package app.utils

import android.view.View

/**
 * A pending player-FAB interstitial request: its view is hidden while the ad shows, and it
 * completes once, telling whether the ad ran.
 */
interface SetAdsListener {
    val view: View

    fun complete(shown: Boolean)
}
