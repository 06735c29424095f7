/*
 * Two suspend helpers on PendingSyncJob: run waits until purchaseEvents emits true, and
 * runProducts loads products only when queryAllPurchases returns any purchases.
 */
package app.billing

import kotlinx.coroutines.flow.first

public suspend fun PendingSyncJob.run(): Boolean {
        purchaseEvents.first { it }
        return true
    }

    
    public suspend fun PendingSyncJob.runProducts() {
        val pendingPurchases = queryAllPurchases()
        if (pendingPurchases.isNotEmpty()) {
            ensureProductsLoaded(pendingPurchases)
        }
    }
