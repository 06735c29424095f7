/*
 * Adds one to the count stored under "yavc" by reading it, then writing back the sum.
 */
package com.zenvivex.mirelia.infrastructure.ads

class CounterIncrementCoroutineC(private val manager: AdsManager) {

    suspend fun execute() {
        val currentCount = manager.dataStore.getCount("yavc")
        manager.dataStore.setCount("yavc", currentCount + 1)
    }
}
