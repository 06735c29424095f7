/*
 * Base for search fragments that send analytics events through an injected TrackingUtils.
 * Subclasses take results through updateBooks and updatePeople and set screenName and visibility.
 * trackEvent sends only when the fragment is visible, not already tracked, attached to an activity
 * and has a screenName.
 */
package search

import app.billing.TrackingUtils
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
abstract class TrackedFragment : HiltFragmentBase() {

    var screenName: String? = null
    var position: Int = Int.MIN_VALUE
    @Inject
    lateinit var trackingUtils: TrackingUtils

    @JvmField
    var userVisible = false

    var alreadyTracked: Boolean = false
    var trackingSource: String? = null

    abstract fun updateBooks(books: List<*>?)

    abstract fun updatePeople(authors: List<*>?)

    open fun setUserVisible(userVisible: Boolean) {
        this.userVisible = userVisible
    }

    fun trackEvent(placeId: Int, action: String) {
        if (!userVisible || alreadyTracked) return
        val activity = activity ?: return
        val screen = screenName

        if (screen == null) return

        // Stays 0 if reading the back stack count throws.
        var userId = 0
        try {
            userId = activity.supportFragmentManager.backStackEntryCount
        } catch (t: Throwable) {
            // ignore
        }

        // The back stack count is sent in the userId slot and the given placeId after
        // trackingSource.
        trackingUtils.trackEvent(
            action,
            screen,
            null,
            0,
            userId,
            trackingSource,
            placeId,
            false
        )
    }
}
