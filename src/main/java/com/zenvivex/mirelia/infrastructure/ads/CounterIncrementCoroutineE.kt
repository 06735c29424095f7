/*
 * Adds one to the count stored under " pfavc". The leading space is part of the key as written.
 */
package com.zenvivex.mirelia.infrastructure.ads

class CounterIncrementCoroutineE(private val manager: AdsManager) {

    suspend fun execute() {
        val currentCount = manager.dataStore.getCount(" pfavc")
        manager.dataStore.setCount(" pfavc", currentCount + 1)
    }
}
