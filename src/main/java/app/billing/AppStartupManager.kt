package app.billing

import ads.AdsProvidersManager
import analytics.FirebaseAnalyticsHelper
import app.time.Clock

class AppStartupManager(
    val adsProvidersManager: AdsProvidersManager,
    val prefUtils: PreferenceStore,
    val firebaseAnalyticsHelper: FirebaseAnalyticsHelper,
    val clock: Clock
) {
    /**
     * This is looked up once, when the manager is built, and shared by every listener that reads
     * it.
     */
    val firebaseApp: kd.d_2 = (hb.h_2.c().b(kd.i_2::class.java) as kd.i_2).b("firebase")

    companion object {
        // The codes are lowercase two-letter values, so compare them against lowercased input.
        @JvmField
        val countryCodes: List<String> = listOf("ru", "by", "kz", "am")
    }
}
