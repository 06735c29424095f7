/*
 * Stores the current date under interstitial_day and adds one to the stored interstitial_counter
 * in the manager's data store.
 */
package com.zenvivex.mirelia.infrastructure.ads

import java.util.Date

internal class IncrementInterstitialCounter(private val manager: AdsManager)
{
    suspend operator fun invoke()
    {
        val dataStore = manager.dataStore

        dataStore.setDate("interstitial_day", Date())
        dataStore.setInt(
                "interstitial_counter",
                dataStore.getValue("interstitial_counter") + 1
        )
    }
}
