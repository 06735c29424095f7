/*
 * Starts an Android service with the given intent, using the manager's application context.
 */
package com.zenvivex.mirelia.infrastructure.ads

import android.content.Intent

class ServiceStartCoroutine(private val manager: AdsManager, private val intent: Intent) {

    suspend fun execute() {
        manager.appContext.startService(intent)
    }
}
