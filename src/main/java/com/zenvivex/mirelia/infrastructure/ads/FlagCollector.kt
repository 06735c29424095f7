/*
 * Collects Boolean values from a flow. For each true value, it stores the advertising ID read from
 * prefUtils through the manager. False values are ignored.
 */
package com.zenvivex.mirelia.infrastructure.ads

import kotlinx.coroutines.flow.FlowCollector

class FlagCollector(private val manager: AdsManager) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        handleFlag(value)
    }

    private suspend fun handleFlag(flag: Boolean) {
        if (flag) {
            manager.storeAdvertisingIdFor(manager.prefUtils.getAdvertisingId())
        }
    }
}
