/*
 * Moves a stored per-provider timestamp seven days ahead. TELEGRAM uses the "tat" key, and every
 * other provider shares "yat".
 */
package com.zenvivex.mirelia.infrastructure.ads

import java.util.concurrent.TimeUnit

class WeeklyExpiryCoroutine(
    private val provider: AdProvider,
    private val manager: AdsManager,
) {

    // Moves the provider's stored timestamp (now, if none is stored) one week ahead.
    suspend fun execute() {
        if (provider != AdProvider.TELEGRAM) {
            val yat = manager.dataStore.initTimestamp(
                "yat",
                manager.clock.currentTimeMillis()
            )
            // Adds a week to the stored value, for example 1,000 + 604,800,000 = 604,801,000 ms.
            manager.dataStore.setTimestamp(
                "yat",
                yat + TimeUnit.DAYS.toMillis(7)
            )
        } else {
            // This is the same read-then-shift sequence, kept separate under "tat" for TELEGRAM.
            val tat = manager.dataStore.initTimestamp(
                "tat",
                manager.clock.currentTimeMillis()
            )
            manager.dataStore.setTimestamp(
                "tat",
                tat + TimeUnit.DAYS.toMillis(7)
            )
        }
    }
}
