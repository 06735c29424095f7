/*
 * Adds one to the count stored under "aoavc" by reading it, then writing back the sum.
 */
package com.zenvivex.mirelia.infrastructure.ads

class CounterIncrementCoroutineA(private val manager: AdsManager) {

    suspend fun execute() {
        val currentCount = manager.dataStore.getCount("aoavc")
        manager.dataStore.setCount("aoavc", currentCount + 1)
    }
}
