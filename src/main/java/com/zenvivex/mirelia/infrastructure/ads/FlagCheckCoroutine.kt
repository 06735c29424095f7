package com.zenvivex.mirelia.infrastructure.ads

import kotlin.jvm.internal.Ref

class FlagCheckCoroutine(
    private val manager: AdsManager,
    private val shouldSetAdvertisingId: Ref.BooleanRef,
) {

    // Sets the stored flag once and reports the first run through the ref.
    suspend fun execute() {
        if (!manager.dataStore.getFlag("hvfa", false)) {
            // On later runs the ref keeps whatever value the caller gave it.
            shouldSetAdvertisingId.element = true
            manager.dataStore.setFlag("hvfa", true)
        }
    }
}
