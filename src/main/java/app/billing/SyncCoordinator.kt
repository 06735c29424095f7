/*
 * Holds the preference store and clock used for free-time counter sync and owns an IO scope. Reads
 * block the caller until done, while writes are launched without waiting.
 */
package app.billing

import app.bookmark.PreferenceStore
import app.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class SyncCoordinator(
    val params: PreferenceStore,
    val clock: Clock,
) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the rest of the scope.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Starts the counters' day one millisecond before now, e.g. 1000 becomes 999.
        scope.launch { params.setLong("dt", System.currentTimeMillis() - 1) }
    }

    fun getCounter(): FreeTimeCounterValue {
        // Blocks the calling thread until the job, run with the scope's IO context, returns a
        // value.
        return runBlocking(scope.coroutineContext, CounterSyncJob(this, null, 1))
    }

    @get:JvmName("counterNow") val counter: FreeTimeCounterValue get() = getCounter()

    fun syncCounter(counter: FreeTimeCounterValue) {
        // Returns at once; the two store writes happen later on the scope.
        scope.launch(block = CounterSyncCoroutine(counter, this))
    }

    companion object
}
