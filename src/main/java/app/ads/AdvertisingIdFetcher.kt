/*
 * Collects the merchant id, the subscription token and, when the user allows ad tracking, the
 * Google advertising id into a map. It serializes that map to JSON and sets it as custom data on
 * both rewarded ads. The advertising id is also stored in the tracking utilities and as a
 * Crashlytics key.
 */
package app.ads

import app.billing.SubscriptionUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson
import com.google.firebase.crashlytics.FirebaseCrashlytics

internal class AdvertisingIdFetcher(private val merchantId: String?, private val controller: AdsController) {

    fun fetch() {
        val jsonData = mutableMapOf<String, String>()
        if (merchantId != null) {
            jsonData["merchantId"] = merchantId
        }
        val token = SubscriptionUtils.token
        if (token != null) {
            jsonData["afId"] = token
        }

        // getAdvertisingIdInfo blocks and belongs off the main thread. Any exception it throws is
        // swallowed here, so the JSON simply has no "adId".
        runCatching {
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(controller.appContext)
            if (!adInfo.isLimitAdTrackingEnabled) {
                val adId = adInfo.id
                if (adId != null) {
                    controller.trackingUtils.googleAdId = adId
                    FirebaseCrashlytics.getInstance().setCustomKey("advertising_id", adId)
                    jsonData["adId"] = adId
                }
            }
        }

        // Only replaces the rewarded ads' custom data if serialization succeeds. An empty map
        // still yields a JSON object.
        val customAdData = runCatching { Gson().toJson(jsonData) }.getOrNull()
        if (customAdData != null) {
            controller.playerRewarded.customData = customAdData
            controller.readerRewarded.customData = customAdData
        }
    }
}
