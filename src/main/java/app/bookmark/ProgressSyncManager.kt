/*
 * Keeps per-book reading progress, download state, paths and settings in a preference store under
 * keys of the form prefix/id, and syncs reading progress with the server. Server values from
 * pullProgresses or refreshProgress go through recordProgress, which keeps a value only if its
 * timestamp is newer than the stored one. Local updates also add the id to a pending set and start
 * a job that waits requestTimeout and then pushes the pending ids' progress in one batch,
 * re-queueing them if the push fails. Readers block on the store through runBlocking, while
 * writers run as coroutines on the IO scope.
 */
package app.bookmark

import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Progress
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import network.NetworkMonitor
import app.billing.PreferenceStore as PrefUtils
import androidx.datastore.preferences.core.stringPreferencesKey

class ProgressSyncManager(
    internal val params: PreferenceStore,
    private val apiInterface: ApiInterface,
    private val networkHelper: NetworkMonitor,
    private val prefUtils: PrefUtils,
) {
    /**
     * Builds store keys, e.g. ("pp", 42) gives "pp/42"; Locale.US keeps the number in ASCII digits
     * whatever the default locale.
     */
    internal fun formatPageKey(profId: String, productId: Int): String =
        String.format(Locale.US, "%s/%d", profId, productId)

    /**
     * SupervisorJob keeps one failed write or flush from cancelling the scope's other coroutines.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var syncJob: Job? = null
    private val progressLock = Mutex()
    private val downloadStateLock = Mutex()
    /**
     * Ids with local progress not yet pushed; synchronized because recordProgress adds from
     * callers' threads while the flush job removes on IO.
     */
    private val idsToSubmit = Collections.synchronizedSet(mutableSetOf<Int>())

    /**
     * Delay in milliseconds before a scheduled flush, so local changes made within those 30 s go
     * out as one batch.
     */
    internal val requestTimeout: Long = 30000

    /**
     * True only for a successful response; a missing token, failed call or unsuccessful response
     * gives false. Entries are recorded with toLocal false so pulled values are not pushed back.
     */
    suspend fun pullProgresses(): Boolean {
        if (!prefUtils.hasAccessToken) return false
        apiInterface.getAllProgress().getOrNull()?.let { resp ->
            resp.takeIf { resp.isSuccess() }?.progresses?.forEach {
                recordProgress(it.productId, it.progress.toInt(), it.timestamp, false)
            }
            return resp.isSuccess()
        }
        return false
    }

    suspend fun refreshProgress(productId: Int): Double {
        if (!networkHelper.refreshConnectivity(false) || !prefUtils.hasAccessToken) {
            // Offline or without a token, the local value is returned unchanged.
            return getPageProgress(productId).toDouble()
        }
        apiInterface.getProgress(productId).onSuccess {
            if (it.isSuccess()) {
                it.progress?.let { progress ->
                    recordProgress(productId, progress.progress.toInt(), progress.timestamp, false)
                }
            }
        }
        // recordProgress writes asynchronously, so this read may still return the value from
        // before the fetched progress lands.
        return getPageProgress(productId).toDouble()
    }

    /**
     * Negative stored values read as 0; runBlocking blocks the calling thread until the store
     * answers.
     */
    fun getStoredProgress(productId: Int) = runBlocking(scope.coroutineContext) {
        params.getInt(formatPageKey("pp", productId), 0)
            .coerceAtLeast(0)
    }

    fun getPageProgress(productId: Int) =
        runBlocking(scope.coroutineContext) {
            // Falls back to the "pp" progress when no "page" value exists, e.g. with no page/7 key
            // and pp/7 = 12 it returns 12.
            params.getInt(formatPageKey("page", productId), getStoredProgress(productId))
                .coerceAtLeast(0)
        }

    fun getStoredPageCount(productId: Int) = runBlocking(scope.coroutineContext) {
        params.getInt(formatPageKey("ppt", productId), 0)
            .coerceAtLeast(0)
    }

    suspend fun setStoredPageCount(productId: Int, value: Int) {
        params.setInt(formatPageKey("ppt", productId), value)
    }

    /**
     * 0 when no progress was ever recorded, which recordProgress treats as older than any positive
     * timestamp.
     */
    internal fun getLastUpdated(productId: Int) =
        runBlocking(scope.coroutineContext) {
            params.getLong(formatPageKey("lts", productId), 0)
        }

    // The stored progress, and the time it was last updated (recent books sort first by it).
    fun getProgress(productId: Int) = getStoredProgress(productId)
    fun getPosition(productId: Int) = getLastUpdated(productId)

    fun recordProgress(productId: Int, pageId: Int, timestamp: Long, toLocal: Boolean = true) {
        // Only newer values overwrite the stored progress
        scope.launch {
            progressLock.withLock {
                // Strictly greater, so an equal timestamp leaves the stored value; the lock makes
                // this read and the two writes one step per call.
                if (timestamp > params.getLong(formatPageKey("lts", productId), 0)) {
                    params.setInt(formatPageKey("pp", productId), pageId)
                    params.setLong(formatPageKey("lts", productId), timestamp)
                }
            }
        }
        if (toLocal) {
            idsToSubmit.add(productId)
            // Double-checked: the outer test skips the lock while a job is already waiting, and
            // the inner one keeps two callers from both starting a job. Ids added before the job
            // takes its snapshot go out with it.
            if (syncJob?.isActive != true) {
                synchronized(this) {
                    if (syncJob?.isActive != true) {
                        syncJob = scope.launch {
                            delay(requestTimeout)
                            flushPendingIds()
                        }
                    }
                }
            }
        }
    }

    /**
     * Stored as a string preference under path/id; the write is not awaited, so a read right after
     * may not see it.
     */
    fun updatePagePath(productId: Int, realPath: String) {
        scope.launch {
            params.putPreferences(stringPreferencesKey(formatPageKey("path", productId)), realPath)
        }
    }

    fun setDownloadedPath(productId: Int, realPath: String) = updatePagePath(productId, realPath)

    /**
     * Download progress in percent ("dp"); the download state follows it: 1 while downloading,
     * 2 once it reaches 100.
     */
    fun updateProgress(productId: Int, progress: Int) {
        // Started on the caller's thread up to the fair lock, so the writes land in call order and
        // an earlier percent never overwrites the finished state.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            downloadStateLock.withLock {
                params.setInt(formatPageKey("dp", productId), progress)
                setStoredPageCount(productId, if (progress >= 100) 2 else 1)
            }
        }
    }

    /** Sets the download state (0 none, 1 downloading, 2 downloaded, 3 stopped). */
    fun update(productId: Int, state: Int) {
        // Queued behind the percents already reported, as updateProgress queues them.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            downloadStateLock.withLock { setStoredPageCount(productId, state) }
        }
    }

    fun saveSetting(profId: Int, value: Int) {
        scope.launch {
            params.setInt(formatPageKey("s", profId), value)
        }
    }

    private suspend fun flushPendingIds() {
        // Without connectivity or a token the ids stay queued, but no new flush is scheduled until
        // the next local recordProgress.
        if (!networkHelper.refreshConnectivity(false) ||
            !prefUtils.hasAccessToken
        ) {
            return
        }
        // Copied under the set's own lock because iterating a synchronized set is not synchronized
        // by itself. Removing only the copied ids keeps any added meanwhile for the next flush.
        val idsToUpdate = synchronized(idsToSubmit) { idsToSubmit.toSet() }
        idsToSubmit.removeAll(idsToUpdate)
        // Ids whose progress is 0 are left out of the batch and, already removed, are not retried.
        val wrappedItems = idsToUpdate.mapNotNull { id ->
            getPageProgress(id).takeIf { it > 0 }
                ?.let { page ->
                    Progress().apply {
                        productId = id
                        progress = page.toDouble()
                    }
                }
        }
        val result = pushProgresses(wrappedItems)
        // Re-queue the ids so they are retried on the next flush
        if (!result) {
            idsToSubmit.addAll(idsToUpdate)
        }
    }

    suspend fun loadLocalProgress(): Boolean {
        val pendingProgresses = params.allKeys()?.mapNotNull { key ->
            val keyName = key.name
            // The prefix test also matches "ppt" keys; "ppt/5" keeps its text after the replace,
            // fails toInt and is skipped.
            if (keyName.startsWith("pp")) {
                val productId = try {
                    keyName.replace("pp/", "").toInt()
                } catch (e: NumberFormatException) {
                    null
                }
                if (productId != null) {
                    getPageProgress(productId).takeIf { it > 0 }
                        ?.let { page -> Progress(productId, progress = page.toDouble()) }
                } else null
            } else null
        }
        // Nothing to push, including no keys at all, reports false.
        if (pendingProgresses.isNullOrEmpty()) return false
        return pushProgresses(pendingProgresses)
    }

    private suspend fun pushProgresses(list: List<Progress>): Boolean {
        if (!prefUtils.hasAccessToken) return false
        // An empty batch counts as success, so flushPendingIds re-queues nothing when every id was
        // filtered out.
        if (list.isEmpty()) return true
        val success = apiInterface.updateProgressMulti(list)
            .getOrNull()?.isSuccess() == true
        return success
    }

    /**
     * Pulls, then pushes every stored progress; both results are ignored.
     */
    suspend fun syncAll() {
        pullProgresses()
        loadLocalProgress()
    }

    /** The books a site link's slug names: the API has no slug lookup, so the slug is searched for. */
    suspend fun getBooksBySlug(slug: String): List<com.zenvivex.mirelia.infrastructure.models.Book> =
        apiInterface.searchBooks(slug.replace('-', ' '), "any").getOrThrow().getBooks().orEmpty()
}
