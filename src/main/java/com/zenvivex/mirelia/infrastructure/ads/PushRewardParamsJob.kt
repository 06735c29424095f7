/*
 * Gathers the reward parameters, serializes them to JSON and sends the same string to both the
 * player and reader rewarded wrappers.
 */
package com.zenvivex.mirelia.infrastructure.ads

import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.gson.Gson

internal class PushRewardParamsJob(private val merchantId: String?, private val manager: AdsManager)
{
    suspend operator fun invoke()
    {
        // A key is added only when its value is non-null, so the map can be empty; Gson then
        // produces "{}", which is still sent.
        val rewardParams = mutableMapOf<String, String>()

        merchantId?.let {
            rewardParams["merchantId"] = it
        }

        LayoutUtils.afId?.let {
            rewardParams["afId"] = it
        }

        // Attempt to get google advertising id
        runCatching {
            // Any exception in this lookup is swallowed by runCatching, so adId is left out and
            // the job continues.
            val adIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(manager.appContext)
            if (!adIdInfo.isLimitAdTrackingEnabled)
            {
                adIdInfo.id?.let {
                    // The id also goes to trackingUtils, and only when ad tracking is not limited.
                    manager.trackingUtils.setAdId(it)
                    rewardParams["adId"] = it
                }
            }
        }

        // Serialization errors are ignored; the wrappers only get params that were serialized
        val rewardParamsString = runCatching { Gson().toJson(rewardParams) }.getOrNull()
        if (rewardParamsString != null)
        {
            manager.mPlayerRewardedWrapper.sendRewardParams(rewardParamsString)
            manager.mReaderRewardedWrapper.sendRewardParams(rewardParamsString)
        }
    }
}
