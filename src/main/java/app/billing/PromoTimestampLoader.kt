/*
 * Kind 0 collects the owner's user flow into a PlaybackFlowCollector; any other kind returns the
 * saved last promo timestamp, default 0.
 */
package app.billing

import app.playback.PlaybackFlowCollector

class PromoTimestampLoader(private val kind: Int, private val owner: SubscriptionRepository) {
    suspend fun load(): Any = when (kind) {
        0 -> owner.user.flow().collect(PlaybackFlowCollector(6, owner))
        else -> owner.params.getLong("last_promo_show_timestamp", 0L)
    }
}
