package listeners

import app.billing.PreferenceStore
import app.billing.PromoDialogManager
import app.billing.SubscriptionUtils
import app.ui.fragment.ActionCallbacks
import com.zenvivex.mirelia.ui.MainActivity

/**
 * What MainActivity does when the book-finished offer closes: if the user turned the yearly offer
 * down ("offer_one_day_after_year"), the one-day offer follows.
 */
class PromoListener(
    private val prefUtils: PreferenceStore,
    private val purchaseDialogsHelper: PromoDialogManager,
    private val activity: MainActivity,
    private val fromPlayer: Boolean,
) : ActionCallbacks {
    override fun onPrimaryAction() {
    }

    override fun onSecondaryAction() {
    }

    override fun onDone() {
        if (prefUtils.getBoolean("offer_one_day_after_year")) {
            SubscriptionUtils.showOneDayOffer("Player service", prefUtils, activity)
        }
    }
}
