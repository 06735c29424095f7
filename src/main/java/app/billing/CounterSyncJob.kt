/*
 * Rolls stored day counters forward and returns the next tap counts. invoke calls runCounter,
 * which first blocks on run over the IO dispatcher to catch up on whole days since the stored "dt"
 * time. It then reads the stored values and returns each raised by one, without saving them.
 */
package app.billing

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** Free-time button counters: per-day ("dbc") and total ("tbc") taps, as the next value to store. */
data class FreeTimeCounterValue(val contentBookCounter: Long, val totalBookCounter: Long) {
    val dbc: Long get() = contentBookCounter
    val tbc: Long get() = totalBookCounter
}

/** Kind 1 rolls the day over and returns the next counter value (SyncCoordinator.getCounter). */
class CounterSyncJob(
    private val coordinator: SyncCoordinator,
    private val counter: FreeTimeCounterValue?,
    private val kind: Int,
) : suspend (CoroutineScope) -> FreeTimeCounterValue {
    val params get() = coordinator.params
    val dispatchers = Dispatchers2

    override suspend fun invoke(scope: CoroutineScope): FreeTimeCounterValue = runCounter()

    object Dispatchers2 {
        val background = Dispatchers.IO
    }
}

public suspend fun CounterSyncJob.run() {
        // A missing "dt" defaults to one millisecond ago, so the first call rolls over exactly
        // once.
        var lastDay = params.getLong("dt", System.currentTimeMillis() - 1)
        // Each pass moves dt one day on, clears "dbc" and adds one to "dc". With dt 3.5 days old,
        // the loop runs 4 times and leaves dt half a day ahead.
        while (lastDay < System.currentTimeMillis()) {
            lastDay += TimeUnit.DAYS.toMillis(1)
            params.setLong("dbc", 0L)
            val daysCount = params.getLong("dc", 0L)
            val newDaysCount = daysCount + 1
            params.setLong("dc", newDaysCount)
            params.setLong("dt", lastDay)
        }
    }

    
    public suspend fun CounterSyncJob.runCounter(): FreeTimeCounterValue {
        runBlocking(dispatchers.background) { this@runCounter.run() }
        val contentBookCounter = params.getLong("dbc", 0L) + 1
        val daysCount = params.getLong("dc", 1L)
        val totalBookCounter = params.getLong("tbc", 0L) + 1

        return FreeTimeCounterValue(
            contentBookCounter = contentBookCounter,
            totalBookCounter = totalBookCounter)
    }
