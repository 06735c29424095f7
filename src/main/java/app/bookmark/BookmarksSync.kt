/*
 * Keeps each book's bookmarks in a private JSON file and reconciles that file with a remote API.
 * Every local change is written through writeBookmarks and then emitted on the shared flow as a
 * (bookId, list) pair. Remote ADD, UPDATE and DELETE work goes into a blocking queue, which a
 * coroutine started in init drains one operation at a time. pendingKeys holds the keys of ADD
 * operations that are already queued so the same one is not queued twice. An operation that fails
 * or finds no network is put back after a delay, up to three retries.
 */
package app.bookmark

import app.billing.Logger2
import android.content.Context
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import network.NetworkMonitor
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

class BookmarksSync(val api: ApiInterface, val networkHelper: NetworkMonitor, val context: Context) {
    /**
     * Each emission carries a snapshot copy of the list. With no replay or buffer, an emit made
     * while nothing is collecting is dropped.
     */
    private val events = MutableSharedFlow<kotlin.Pair<Int, List<Bookmark>>>()

    /**
     * Exposes the same mutable flow instance, so holders of this reference can emit as well as
     * collect.
     */
    val eventsRef = events

    /**
     * Guards a single file read or write, not a read-modify-write sequence. Mutex is not
     * reentrant, so this lock must stay separate from editMutex, which is held around calls that
     * take it.
     */
    private val mutex = Mutex()

    /**
     * Held by removeBookmark and updateBookmark across read, change and write, so concurrent edits
     * cannot overwrite each other.
     */
    internal val editMutex = Mutex()

    /**
     * Only key presence matters; the stored value is never read.
     */
    private val pendingKeys = ConcurrentHashMap<String, Any>()
    /**
     * take() blocks the worker until an item arrives. The default capacity is effectively
     * unbounded, so put does not block callers.
     */
    internal val operationQueue = LinkedBlockingQueue<PendingBookmarkOperation>()
    /**
     * SupervisorJob keeps one failed child, such as a delayed re-enqueue, from cancelling the
     * worker loop.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    internal val operationStates = ConcurrentHashMap<String, Any>()

    init {
        // take() blocks an IO thread for as long as the loop runs, which is forever. Operations
        // are handled strictly in queue order.
        scope.launch {
            while (true) {
                processOperation(operationQueue.take())
            }
        }
    }

    /**
     * Returns null for a missing file, an I/O error or malformed JSON, and Gson also yields null
     * for an empty file. Elements may be null because the type token allows it. The return inside
     * use leaves withLock normally, so the lock is released.
     */
    internal suspend fun readBookmarks(fileName: String?): List<Bookmark>? {
        mutex.withLock {
            try {
                context.openFileInput(fileName).use { fis ->
                    InputStreamReader(fis).use { reader ->
                        BufferedReader(reader).use { bufferedReader ->
                            val listType = object : com.google.gson.reflect.TypeToken<List<Bookmark?>?>() {
                            }.type
                            return Gson().fromJson<List<Bookmark>?>(bufferedReader, listType)
                        }
                    }
                }
            } catch (_: IOException) {
            } catch (_: JsonSyntaxException) {
            }
        }
        return null
    }

    /**
     * MODE_PRIVATE truncates the file, so the whole list replaces the old contents. Failures are
     * only logged, so callers go on to emit even when nothing was saved.
     */
    suspend fun writeBookmarks(fileName: String?, bookmarks: List<Bookmark?>) {
        mutex.withLock {
            try {
                Gson().toJson(bookmarks)?.let {
                    context.openFileOutput(fileName, Context.MODE_PRIVATE).use { outputStream ->
                        outputStream.write(it.toByteArray(Charsets.UTF_8))
                    }
                }
            } catch (e: IOException) {
                Logger2.logSevere(this, "Failed to write bookmarks: $e")
            } catch (e: JsonIOException) {
                Logger2.logSevere(this, "JSON IO error while writing bookmarks: $e")
            }
        }
    }

    suspend fun syncBookmarks(bookId: Int) {
        // When offline, nothing is changed, including pendingKeys.
        if (!networkHelper.refreshConnectivity(false)) {
            return
        }

        // Clear pending operation keys for this book, except adds that are still queued or running
        val keysToRemove = pendingKeys.keys.filter { it.contains("_$bookId" + "_") && !it.startsWith(OperationType.ADD.name + "_") }
        // For book 7, a key such as "UPDATE_7_12_0.5" is dropped, while "ADD_7__0.5" is kept.
        for (key in keysToRemove) {
            pendingKeys.remove(key)
        }

        try {
            // Fetch current bookmarks from server
            api.getBookmarks(bookId).onSuccess { response ->
                if (response.isSuccess) {
                    val fileName = bookmarksFileName(bookId)
                    // A missing, empty or unreadable file counts as no local bookmarks.
                    val localBookmarks = readBookmarks(fileName)?.takeIf { it.isNotEmpty() }?.toMutableList()
                        ?: mutableListOf()
                    val serverBookmarks = response.bookmarks ?: emptyList()
                    // The server list is the base. Local bookmarks that have an id but are absent
                    // on the server are dropped, because only id-less ones are considered below.
                    val newBookmarks = serverBookmarks.toMutableList()
                    val addedBookmarks = mutableListOf<Bookmark>()

                    // Add local bookmarks without an id that don't exist on server, matched by progress
                    for (bookmark in localBookmarks) {
                        if (bookmark.id == null) {
                            // Matching is by progress alone. With local [B(id=null, progress
                            // 0.3)], if the server has no 0.3 entry, B is kept and uploaded; if it
                            // has one, B is treated as already uploaded and discarded.
                            val filtered = serverBookmarks.filter { it.progress == bookmark.progress }
                            if (filtered.isEmpty()) {
                                newBookmarks.add(bookmark)
                                addedBookmarks.add(bookmark)
                            }
                        }
                    }

                    // The file is written before the ADDs are queued, so a later ADD's
                    // updateBookmark finds the id-less bookmark and can give it the server's id.
                    writeBookmarks(fileName, newBookmarks)
                    events.emit(bookId to newBookmarks.toList())
                    enqueueAddOperations(bookId, addedBookmarks)
                }
            }

        } catch (e: Exception) {
            Logger2.logSevere(this, "Failed to sync bookmarks: $e")
        }
    }

    suspend fun removeBookmark(bookId: Int, bookmark: Bookmark, enqueueDelete: Boolean) {
        val fileName = bookmarksFileName(bookId)
        editMutex.withLock {
            val list = readBookmarks(fileName)?.toMutableList() ?: mutableListOf()
            // remove uses equals and removes only the first match. If nothing matched, the method
            // returns before any delete is queued.
            val isSuccess = list.remove(bookmark)
            if (!isSuccess) {
                return
            }
            writeBookmarks(fileName, list)
            events.emit(bookId to list.toList())
        }
        // delete bookmark
        val id = bookmark.id ?: return
        if (enqueueDelete) {
            val key = operationKey(bookId, bookmark, OperationType.DELETE)
            if (!pendingKeys.containsKey(key)) {
                operationQueue.put(
                    PendingBookmarkOperation(
                        bookId = bookId,
                        bookmark = bookmark,
                        operationType = OperationType.DELETE
                    )
                )
            }
        }
    }

    /**
     * If originBookmark is not found, the unchanged list is still rewritten and emitted.
     */
    suspend fun updateBookmark(bookId: Int, originBookmark: Bookmark, bookmark: Bookmark) {
        val fileName = bookmarksFileName(bookId)
        editMutex.withLock {
            val list = readBookmarks(fileName)?.toMutableList() ?: mutableListOf()
            val index = list.indexOf(originBookmark)
            if (index != -1) list[index] = bookmark
            writeBookmarks(fileName, list)
            events.emit(bookId to list.toList())
        }
    }

    fun enqueueAddOperations(bookId: Int, bookmarks: List<Bookmark>) {
        // Offline adds are not queued. They stay id-less in the file, so the next syncBookmarks
        // finds them again.
        if (!networkHelper.refreshConnectivity(false) || bookmarks.isEmpty()) return
        for (bookmark in bookmarks) {
            val key = operationKey(bookId, bookmark, OperationType.ADD)
            // putIfAbsent is atomic, so two callers racing on the same key queue only one
            // operation.
            if (pendingKeys.putIfAbsent(key, true) == null) {
                operationQueue.put(
                    PendingBookmarkOperation(
                        bookId = bookId,
                        bookmark = bookmark,
                        operationType = OperationType.ADD
                    )
                )
            }
        }
    }

    suspend fun replaceBookmarks(bookId: Int, bookmarks: ArrayList<Bookmark?>) {
        if (!networkHelper.refreshConnectivity(false)) return
        try {
            // The remote call comes first; if it throws, the local file is left untouched. Nulls
            // are written to the file but filtered out of the event.
            api.replaceBookmarks(bookId, bookmarks)
            val fileName = bookmarksFileName(bookId)
            writeBookmarks(fileName, bookmarks)
            events.emit(bookId to bookmarks.filterNotNull())
        } catch (e: Exception) {
            Logger2.logSevere(this, "Failed to replace bookmarks: $e")
        }
    }

    private suspend fun processOperation(operation: PendingBookmarkOperation) {
        val hasNetwork = networkHelper.refreshConnectivity(false)

        if (hasNetwork) {
            val key = operationKey(operation.bookId, operation.bookmark, operation.operationType)
            try {
                when (operation.operationType) {
                    OperationType.ADD -> {
                        // Only a thrown exception leads to a retry. A failed result or a false
                        // isSuccess ends the operation without one.
                        api.addBookmark(operation.bookId, operation.bookmark)
                            .onSuccess { response ->
                                if (response.isSuccess) {
                                    // The server copy with the same progress replaces the local
                                    // id-less one, so the local bookmark takes on the server id.
                                    response.bookmarks
                                        ?.firstOrNull { it.progress == operation.bookmark.progress }
                                        ?.let { updateBookmark(operation.bookId, operation.bookmark, it) }
                                }
                            }
                    }

                    OperationType.UPDATE -> {
                        // Without an id there is nothing to update remotely, so the operation is
                        // rerun as an ADD. That nested call computes and removes its own ADD key.
                        operation.bookmark.id?.let {
                            api.updateBookmark(operation.bookId, operation.bookmark)
                        }
                            ?: processOperation(
                                operation.withOperationType(OperationType.ADD)
                            )
                    }

                    OperationType.DELETE -> {
                        // A DELETE without an id does nothing.
                        operation.bookmark.id?.let {
                            api.deleteBookmark(operation.bookId, it)
                        }
                    }
                }
            } catch (e: Exception) {
                Logger2.logSevere(this, "Failed to process operation: $e")
                // retryCount below 3 allows at most four attempts in all. The delayed put runs in
                // its own coroutine so the worker loop is not held up.
                if (operation.retryCount < 3) {
                    operation.retryCount++
                    scope.launch {
                        delay(NetworkMonitor.NETWORK_TIMEOUT)
                        operationQueue.put(operation)
                    }
                }
            } finally {
                // The key is dropped after every attempt, even when a retry has been scheduled.
                pendingKeys.remove(key)
            }
        } else {
            // Offline, the key stays in place while retries remain and is released only once they
            // are used up.
            if (operation.retryCount < 3) {
                operation.retryCount++
                scope.launch {
                    delay(NetworkMonitor.NETWORK_TIMEOUT)
                    operationQueue.put(operation)
                }
            } else {
                pendingKeys.remove(operationKey(operation.bookId, operation.bookmark, operation.operationType))
            }
        }
    }

    companion object {
        internal fun bookmarksFileName(bookId: Int): String {
            // For example, book 42 maps to "bookmarks_42.json".
            return "bookmarks_" + bookId + ".json"
        }

        fun fileNameFor(bookId: Int): String = bookmarksFileName(bookId)

        /**
         * For example, ADD, book 7, no id, progress 0.5 gives "ADD_7__0.5"; with id 12 it gives
         * "ADD_7_12_0.5". The same bookmark therefore gets a new key once it has an id.
         */
        private fun operationKey(bookId: Int, bookmark: Bookmark, type: OperationType): String {
            val id = bookmark.id ?: ""
            return "${type.name}_${bookId}_$id${"_"}${bookmark.progress}"
        }
    }
}
