/*
 * Handles clicks from the book screen: i of 0 runs the open/read flow and any other value starts a
 * download. The open flow checks access and connectivity, then picks one of two schemes from
 * remote config. The classic scheme always opens the book. The other scheme uses two stored
 * paywall timestamps to decide whether a purchase dialog may replace opening. Those timestamps are
 * written back to prefs as they are scheduled or consumed, so the outcome depends on earlier
 * clicks.
 */
package app.book

import android.view.View
import app.billing.ContentType as ProductType
import app.billing.AdTrigger
import app.billing.SubscriptionUtils
import com.zenvivex.mirelia.infrastructure.player.PlayerService
import com.zenvivex.mirelia.ui.MainActivity
import java.util.concurrent.TimeUnit

class ClickHandler(val fragment: BookFragment, val i: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (i) {
            0 -> {
                val activity = fragment.activity as MainActivity?
                if (activity == null) return

                val book = fragment.book ?: return

                // Users who cannot read the book must pass a connectivity refresh. If it returns
                // false the click does nothing.
                if (!SubscriptionUtils.canReadBook(book, activity, fragment.booksManager, fragment.user, fragment.prefUtils)) {
                    val networkHelper = fragment.networkHelper
                    if (!networkHelper.refreshConnectivity(true)) return
                }

                val currentBook = fragment.preferencesHelper.getCurrentBook()

                val firebaseHelper = fragment.helper
                if (firebaseHelper.remoteConfig.getBoolean("classic_dialog_scheme")) {
                    // The flag is true only when the user is opening a different book and has no
                    // active subscription, purchase or free period.
                    SubscriptionUtils.bannerAdsShown = book != currentBook && !fragment.user.subscription.isSubscriptionActive() && !book.isPurchased && !book.isFreePeriodActive
                    fragment.openBook()
                    return
                }

                val adsManager = fragment.adsManager
                val prefs = adsManager.prefUtils
                // Schedules the paywall timestamps on first use and consumes them once they are due
                var paywall1 = if (prefs.getBoolean("ads_model_accepted") || adsManager.adsModel.isSelected()) {
                    val timestamp1 = prefs.getLong("next_paywall_timestamp_1")
                    val timestamp2 = prefs.getLong("next_paywall_timestamp_2")
                    val currentTimeMillis = System.currentTimeMillis()

                    // If either timestamp is still 0, both are scheduled. For example, a click at
                    // T stores T+86,400,000 and T+259,200,000 ms and treats this click as a
                    // paywall click.
                    if (!(timestamp1 != 0L && timestamp2 != 0L)) {
                        val nextPaywall1 = TimeUnit.DAYS.toMillis(1L) + currentTimeMillis
                        val nextPaywall2 = TimeUnit.DAYS.toMillis(3L) + currentTimeMillis
                        prefs.setPaywallTimestamps(Pair(nextPaywall1, nextPaywall2))
                        true
                    } else if (timestamp1 != -1L && timestamp1 <= currentTimeMillis) {
                        prefs.setPaywallTimestamps(Pair(-1L, timestamp2))
                        true
                    } else if (timestamp2 != -1L && timestamp2 <= currentTimeMillis) {
                        prefs.setPaywallTimestamps(Pair(-1L, -1L))
                        true
                    } else false
                } else true

                // A paywall click still opens the book for subscribers, buyers and users in a free
                // period.
                if (!paywall1 || fragment.user.subscription.isSubscriptionActive() || book.isPurchased || book.isFreePeriodActive) {
                    fragment.openBook()
                } else {
                    // Ebooks always get the dialog. Other types are let through when the book is
                    // already current or the player service is running.
                    if (book.catalogType == ProductType.EBOOKS) {
                        fragment.showPurchaseDialog(true, AdTrigger.PLAY_BUTTON)
                        return
                    } else if (book == currentBook) {
                        fragment.openBook()
                        return
                    } else if (PlayerService.isRunning()) {
                        fragment.openBook()
                        return
                    } else {
                        fragment.showPurchaseDialog(true, AdTrigger.PLAY_BUTTON)
                        return
                    }
                }
            }

            else -> fragment.onDownloadClicked()
        }
    }
}
