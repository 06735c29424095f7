/*
 * Saves an impression counter's state: its count goes under " iavc" and its timestamp under
 * "iatc", in that order.
 */
package com.zenvivex.mirelia.infrastructure.ads

class SaveImpressionCoroutine(
    private val manager: AdsManager,
    private val impressions: AdsManager.AdsShowCounter,
) {

    suspend fun execute() {
        manager.dataStore.setCount(" iavc", impressions.getCounter())
        manager.dataStore.setTimestamp("iatc", impressions.getTimestamp())
    }
}
