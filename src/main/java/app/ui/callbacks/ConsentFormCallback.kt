/*
 * Reacts to the consent form: it shows the form once loaded, and on close hands the chosen status
 * to the ads manager and ConsentInformation, then may offer a subscription.
 */
package app.ui.callbacks

import app.ui.fragment.SubscriptionPurchaseDialog
import com.zenvivex.mirelia.ui.MainActivity
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

class ConsentFormCallback(
    private val activity: MainActivity
) : ConsentFormListener() {
    override fun onConsentFormLoaded() {
        if (!activity.isFinishing) {
            // The activity must have stored the form in consentForm before it loads, or the
            // non-null assertion throws.
            activity.consentForm!!.show()
        }
    }

    override fun onConsentFormError(errorDescription: String) {}

    override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
        when (consentStatus) {
            // UNKNOWN leaves the ads manager untouched, but the status is still saved below.
            ConsentStatus.UNKNOWN -> {}
            ConsentStatus.NON_PERSONALIZED -> activity.adsManager.setUserConsent(false)
            ConsentStatus.PERSONALIZED -> activity.adsManager.setUserConsent(true)
        }
        ConsentInformation.getInstance(activity).setConsentStatus(
            consentStatus
        )
        if (userPrefersAdFree) {
            val fm = activity.supportFragmentManager
            // Showing a dialog after the fragment manager's state is saved would throw, so the
            // subscription offer is skipped then.
            if (!fm.isStateSaved) {
                SubscriptionPurchaseDialog.create("Consent form")
                    .show(fm, SubscriptionPurchaseDialog.TAG)
            }
        }
    }
}
