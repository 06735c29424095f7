package app.billing

import app.ads.ProviderChooser as AdsProvidersManager
import app.analytics.FirebaseEventSyncer as FirebaseAnalyticsHelper
import app.time.Clock
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.android.gms.tasks.Tasks
import com.zenvivex.mirelia.ui.MainActivity
import kotlinx.coroutines.tasks.await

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
    val firebaseApp: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
    val remoteConfig: FirebaseRemoteConfig get() = firebaseApp
    val config: FirebaseRemoteConfig get() = firebaseApp

    /** Applies the settings, then fetches and activates; the fetched countries reach the ads provider's ids. */
    fun activateRemoteConfig(activity: MainActivity) {
        InitCompleteListener(this, activity, 0).onComplete(Tasks.forResult(null))
    }

    // A failed fetch (e.g. offline) is not recorded, so the next start tries again.
    suspend fun fetchRemoteConfig() {
        if (runCatching { firebaseApp.fetchAndActivate().await() }.isSuccess) {
            prefUtils.setLong(clock.getCurrentTimeMillis(), PreferenceStore.REMOTE_CONFIG_FETCH_TS)
        }
    }

    // Registers the current push token with the server; a token that can't be had is skipped.
    suspend fun refreshPushToken(activity: MainActivity) {
        val token = runCatching { FirebaseMessaging.getInstance().token.await() }.getOrNull()
        if (!token.isNullOrEmpty()) activity.user.registerFcmDevice(token)
    }

    companion object {
        // The codes are lowercase two-letter values, so compare them against lowercased input.
        @JvmField
        val countryCodes: List<String> = listOf("ru", "by", "kz", "am")

        // The ads provider chooser starts from these; remote config's web_rewarded_countries replaces them.
        @JvmField
        val restrictedCountries: List<String> = countryCodes
        @JvmField
        val DEFAULT_WEB_REWARDED_COUNTRIES: List<String> = countryCodes
    }
}
