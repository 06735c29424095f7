package app.billing

import com.zenvivex.mirelia.infrastructure.api.ApiInterface

/**
 * Ads configuration fetched from the server at start (SwitchingProvider case 4).
 * Until the fetch ends, ads stay on (the response's own default).
 */
class ConfigHelper {
    @Volatile
    var isLoading = false

    @Volatile
    var adsEnabled = true

    val bannerAdsEnabled: Boolean
        get() = adsEnabled && SubscriptionUtils.bannerAdsEnabled

    /** With ads off, the reader opens without a subscription. */
    fun isReaderForFree(): Boolean = !isLoading && !adsEnabled

    suspend fun load(api: ApiInterface) {
        isLoading = true
        try {
            api.getAdsConfig().getOrNull()?.let { adsEnabled = it.isEnabled }
        } catch (e: Exception) {
            // keep the last value
        } finally {
            isLoading = false
        }
    }
}
