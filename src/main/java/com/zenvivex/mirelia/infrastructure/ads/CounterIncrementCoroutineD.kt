/*
 * Adds one to the count stored under " iappvc". The leading space is part of the key as written.
 */
package com.zenvivex.mirelia.infrastructure.ads

class CounterIncrementCoroutineD(private val manager: AdsManager) {

    suspend fun execute() {
        val currentCount = manager.dataStore.getCount(" iappvc")
        manager.dataStore.setCount(" iappvc", currentCount + 1)
    }
}
