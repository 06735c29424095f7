/*
 * Keeps listening progress as rows in a local store and sends them to the server in batches,
 * retrying after a back-off delay when a send fails. sendProgress turns the wall time since its
 * previous call, scaled by playback speed, into a record, saves it on the coroutine scope and
 * calls scheduleFlush. scheduleFlush starts flushPending only when no flush job is active.
 * flushPending subtracts the loaded records from the stored rows, posts them to an endpoint picked
 * by mode, and on failure saves them back and relaunches itself after a delay. close cancels the
 * job, removes the listener added at construction and closes the store.
 */
package app.stats

import android.content.Context
import app.progress.ProgressRecord
import app.progress.ReadingProgressStore
import backoff.BackoffPolicy
import app.time.Clock
import app.time.DefaultClock as SystemClock
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.stats.StatLimboException
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import network.NetworkMonitor
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stores listened progress locally and sends it to the server in batches.
 */
class StatsSender(
        val mode: ReadingMode,
        private val user: User,
        private val apiInterface: ApiInterface,
        private val networkHelper: NetworkMonitor,
        private val clock: Clock,
        private val statsDao: ReadingProgressStore,
        private val backoffStrategy: BackoffPolicy,
        private val coroutineScope: CoroutineScope
) : AutoCloseable {
    private var job: Job? = null
    /**
     * Clock seconds of the last baseline; zero means no baseline yet, so the first sendProgress
     * call only sets it.
     */
    private var previousSendTimestamp: Long = 0
    /**
     * Count of consecutive failed flushes, passed to the back-off policy and reset to zero after a
     * successful send.
     */
    private val retryCount = AtomicInteger(0)
    private val listener = NetworkStateListener(this)

    init {
        networkHelper.listeners.add(listener)
    }

    /**
     * Records from sendProgress coroutines that run after this still take the closed-store branch
     * and are reported instead of saved.
     */
    override fun close() {
        job?.run { if (isActive) cancel() }
        job = null
        networkHelper.listeners.remove(listener)
        statsDao.close()
    }

    /**
     * Returns the seconds counted for this interval, for example 30 s elapsed at speed 1.5 gives
     * 45; it returns 0 when only the baseline was reset.
     */
    fun sendProgress(minutes: Int, speed: Float, completed: Boolean, withoutRatio: Boolean): Long {
        // A completed book, non-positive minutes or a missing baseline restarts timing without
        // recording anything.
        if (minutes <= 0 || previousSendTimestamp <= 0 || completed) {
            previousSendTimestamp = clock.currentTimeSeconds()
            return 0
        }

        val now = clock.currentTimeSeconds()
        val listenedSeconds = ((now - previousSendTimestamp) * speed).toLong()
        // A non-positive result leaves the baseline unchanged, so the elapsed time carries into
        // the next call.
        if (listenedSeconds <= 0) return listenedSeconds
        previousSendTimestamp = now
        coroutineScope.launch {
            val record = ProgressRecord(minutes.toLong(), listenedSeconds, withoutRatio)
            if (statsDao.closed) {
                FirebaseCrashlytics.getInstance().recordException(StatLimboException("stats lost in limbo $record"))
            } else {
                statsDao.saveRecords(listOf(record))
            }
            scheduleFlush()
        }
        return listenedSeconds
    }

    fun scheduleFlush() {
        // Only one flush job runs at a time; a record saved after the running job loaded its batch
        // waits for a later flush.
        if (job?.isActive == true) return
        job = coroutineScope.launch { flushPending() }
    }

    private suspend fun flushPending() {
        // When offline or without an access token, records stay stored until a later
        // scheduleFlush.
        if (!networkHelper.refreshConnectivity(false) || !user.prefUtils.hasAccessToken) return

        // Loading and subtracting happen under the store's monitor, so other code locking the same
        // object cannot interleave with them.
        val batch: List<ProgressRecord> = synchronized(statsDao) {
            val records = statsDao.loadRecords()
            if (records.isEmpty()) return@synchronized records
            val db = statsDao.writableDatabase
            db.beginTransaction()
            try {
                try {
                    // Take the pending progress out of the stored rows before sending it
                    for (record in records) {
                        db.execSQL(
                                String.format("UPDATE %s SET progress=progress-? WHERE bookId=?", statsDao.mTableName),
                                arrayOf<Any?>(record.progress, record.bookId)
                        )
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    // The transaction then ends without being marked successful, so the updates
                    // roll back and nothing is sent.
                    return@synchronized emptyList()
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            // Runs after the transaction ends; the rows taken to zero are dropped once enough
            // records have passed through the store.
            statsDao.compactIfNeeded(records.size)
            records
        }
        if (batch.isEmpty()) return
        val payload = batch.mapTo(ArrayList()) {
            // Records of books played from a download are sent with stream false.
            val isStream = !it.downloaded
            ApiInterface.StatsRecord(it.bookId, it.progress, isStream)
        }
        val result = when (mode) {
            ReadingMode.ADS -> apiInterface.postAdStatsBulk(payload)
            else -> apiInterface.postWriteDurationBulk(payload)
        }

        // A thrown call or a response whose isSuccess is false both count as failure; a null
        // response body does not.
        var hasErrors = result.getOrNull()?.isSuccess() == false
        if (result.exceptionOrNull() != null) {
            hasErrors = true
        }
        if (hasErrors) {
            // Put the unsent records back
            if (statsDao.closed) {
                FirebaseCrashlytics.getInstance().recordException(StatLimboException("stats lost in limbo $batch"))
            } else {
                statsDao.saveRecords(batch)
            }
        }
        if (hasErrors) { // Failed, schedule retry
            // For example, a third consecutive failure waits computeDelay(3) before trying again.
            retryCount.incrementAndGet()
            // This job is still active here, so scheduleFlush would skip; start the retry directly,
            // after the back-off delay for this failure count.
            job = coroutineScope.launch { delay(backoffStrategy.computeDelay(retryCount.get())); flushPending() }
        } else { // Success, reset the retry counter
            retryCount.set(0)
        }
    }

    companion object {
        fun createStatsSender(mode: ReadingMode, context: Context, user: User, apiInterface: ApiInterface, networkHelper: NetworkMonitor, coroutineScope: CoroutineScope): StatsSender {
            // ADS and AUDIO each use their own database file and table; VIDEO throws, so it cannot
            // get a sender.
            val statsDao = when (mode) {
                ReadingMode.ADS -> ReadingProgressStore(context, "stats_ad.db", "stats_ad")
                ReadingMode.AUDIO -> ReadingProgressStore(context, "stats.db", "stats")
                ReadingMode.VIDEO -> throw RuntimeException("unknown stats")
            }
            val backoffStrategy = BackoffPolicy(60000L)
            return StatsSender(mode, user, apiInterface, networkHelper, SystemClock.instance, statsDao, backoffStrategy, coroutineScope)
        }
    }
}
