/*
 * Writes the show counter's count and timestamp to the manager's data store under two keys.
 */
package com.zenvivex.mirelia.infrastructure.ads

internal class SaveAdStateJob(private val manager: AdsManager, private val  showCounter: AdsManager.AdsShowCounter)
{
    suspend operator fun invoke()
    {
        manager.dataStore.setInt(" ravc", showCounter.counter)
        manager.dataStore.setLong(" ratc", showCounter.timestamp)
    }
}
