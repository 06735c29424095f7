/*
 * Waits one second per retry count, then puts the operation back on the sync's queue.
 */
package app.bookmark

import kotlinx.coroutines.delay

class DelayedInsert(
    val operation: PendingBookmarkOperation,
    val sync: BookmarksSync,
) {
    suspend operator fun invoke() {
        delay(1000L * operation.retryCount)
        sync.operationQueue.put(operation)
    }
}
