package app.links

import android.view.View
import app.billing.SubscriptionUtils

/**
 * Opens the site page behind a link of the paywall dialogs and the profile. Kinds 1, 3, 5, 7 and 11
 * are privacy-policy links and 2, 4, 6, 8 and 12 terms links (one pair per screen); 9 (the version
 * label) opens the site and 10 (the gift row) its gift page.
 */
class LinkClickListener(private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            9 -> SubscriptionUtils.openUrl(v.context, "https://audiobooks.example")
            10 -> SubscriptionUtils.openUrl(v.context, "https://audiobooks.example/gift")
            1, 3, 5, 7, 11 -> SubscriptionUtils.openPrivacyPolicy(v.context)
            else -> SubscriptionUtils.openTermsOfService(v.context)
        }
    }
}
