package app.offers

import app.billing.PreferenceStore
import app.ui.fragment.ActionCallbacks

/**
 * The special one-day offer's presenter (SubscriptionUtils.showOneDayOffer). When the offer is
 * passed over (declined, or no one-day product to sell), the "offer_one_day_after_year" flag is
 * set again so the offer comes back later.
 */
class OneDayOfferAction(val kind: Int, private val prefUtils: PreferenceStore) : ActionCallbacks {
    override fun onPrimaryAction() {}

    override fun onSecondaryAction() {}

    override fun showOneDayOffer() {
        prefUtils.setBoolean("offer_one_day_after_year", true)
    }
}
