/*
 * Chooses ad personalization once consent info is refreshed, and also acts as a PlayerControls
 * whose start hides the activity's player layout. Subscribers, and users for whom the location
 * check is false, get personalized consent outright. Others follow the returned status, and an
 * UNKNOWN status opens the consent form instead of setting consent.
 */
package app.ui.callbacks

import app.ads.PlayerControls
import com.zenvivex.mirelia.ui.MainActivity
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus

class ConsentUpdateListener(private val activity: MainActivity) : ConsentInfoUpdateListener, PlayerControls {
    override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
        // The consent status only matters for a user without a subscription when f() holds. Every
        // other case enables personalized ads.
        if (!activity.user.isSubscribed() && ConsentInformation.getInstance(activity)
                .isRequestLocationInEeaOrUnknown()
        ) {
            when (consentStatus) {
                ConsentStatus.PERSONALIZED -> activity.adsManager.setUserConsent(true)
                ConsentStatus.NON_PERSONALIZED -> activity.adsManager.setUserConsent(false)
                ConsentStatus.UNKNOWN -> activity.showConsentForm()
            }
        } else {
            activity.adsManager.setUserConsent(true)
        }
    }

    override fun onFailedToUpdateConsentInfo(errorDescription: String) {}

    /**
     * Always reports playing, whatever the player layout's state.
     */
    override fun isPlaying(): Boolean = true

    override fun start() {
        activity.hidePlayerLayout()
    }
}
