package com.zenvivex.mirelia.infrastructure.ads

import kotlin.jvm.internal.Ref

class FlagInitCoroutine(
    private val manager: AdsManager,
    private val shouldSetAdvertisingId: Ref.BooleanRef,
) {

    // Sets the stored flag once and reports the first run through the ref.
    suspend fun execute() {
        if (!manager.dataStore.getFlag("hvfa", false)) {
            // The ref becomes true only on the run that finds the flag unset.
            shouldSetAdvertisingId.element = true
            manager.dataStore.setFlag("hvfa", true)
        }
    }
}
