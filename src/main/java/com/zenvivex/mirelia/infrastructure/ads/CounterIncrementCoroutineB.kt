/*
 * Adds one to the count stored under "tavc" by reading it, then writing back the sum.
 */
package com.zenvivex.mirelia.infrastructure.ads

class CounterIncrementCoroutineB(private val manager: AdsManager) {

    suspend fun execute() {
        val currentCount = manager.dataStore.getCount("tavc")
        manager.dataStore.setCount("tavc", currentCount + 1)
    }
}
