/*
 * Keeps one user's ebook and audiobook lists in memory, saves them as JSON files in app-private
 * storage and publishes them through a shared flow. loadCache reads both files, appends their
 * books to the lists and then emits both lists. reloadBooks empties the lists, emits empty
 * snapshots and starts a background save. Subclasses supply the file-name prefix and may override
 * the emit, reload, save and getBooks steps. applySearch builds filtered copies that
 * getFilteredBooks returns until the next search, and it is the only place they are rebuilt.
 */
package com.zenvivex.mirelia.infrastructure.mybooks

import android.content.Context
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import app.billing.ContentType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Collections
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class MyBooksDataSource(protected val context: Context, protected val user: User) {
    /**
     * SupervisorJob keeps the scope alive when one launched save fails; Dispatchers.IO runs the
     * file writes.
     */
    protected val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val saveMutex = Mutex()

    abstract fun getCachePrefix(): String

    /**
     * Synchronized lists make single calls atomic, but iteration still needs a lock on the list,
     * as in applySearch.
     */
    protected val ebooks: MutableList<Book> = Collections.synchronizedList(ArrayList())
    protected val audiobooks: MutableList<Book> = Collections.synchronizedList(ArrayList())

    /**
     * A new collector gets up to the last four emissions. With DROP_OLDEST the buffer never fills,
     * so emit does not suspend.
     */
    protected val mutableEvents = MutableSharedFlow<Pair<ContentType, List<Book>>>(
        replay = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Null means no active search, so getFilteredBooks falls back to the full list.
     */
    private var filteredEbooks: List<Book>? = null
    private var filteredAudiobooks: List<Book>? = null

    private var searchQuery: String? = null

    val events = mutableEvents.asSharedFlow()

    open suspend fun emitLists() {
        // The lists themselves are emitted, not copies.
        mutableEvents.emit(Pair(ContentType.EBOOKS, ebooks))
        mutableEvents.emit(Pair(ContentType.AUDIOBOOKS, audiobooks))
    }

    open suspend fun reloadBooks() {
        ebooks.clear()
        // Each list is emitted as a copy taken right after it is cleared.
        mutableEvents.emit(Pair(ContentType.EBOOKS, ebooks.toList()))

        audiobooks.clear()
        mutableEvents.emit(Pair(ContentType.AUDIOBOOKS, audiobooks.toList()))

        saveCache()
    }

    @Suppress("UNCHECKED_CAST")
    open fun getBooks(productType: ContentType): List<Book> =
        getBooksList(productType)

    fun getSearchQuery() = searchQuery

    /**
     * Returns the first book with that id, or null if none matches.
     */
    fun findBookById(id: Int, productType: ContentType) =
        getBooks(productType).firstOrNull { it.getId() == id }

    fun getFilteredBooks(productType: ContentType): List<Book> =
        when (productType) {
            ContentType.EBOOKS -> filteredEbooks
            ContentType.AUDIOBOOKS -> filteredAudiobooks
            else -> throw RuntimeException("Unsupported product type: $productType")
        } ?: getBooks(productType)

    @Suppress("UNCHECKED_CAST")
    protected fun getBooksList(productType: ContentType): MutableList<Book> =
        when (productType) {
            ContentType.EBOOKS -> ebooks
            ContentType.AUDIOBOOKS -> audiobooks
            else -> throw RuntimeException("Unsupported product type: $productType")
        }

    suspend fun loadCache() {
        // Books are appended without clearing first, so calling this twice adds each cached book
        // twice.
        for ((productType, list) in listOf(Pair(ContentType.AUDIOBOOKS, audiobooks), Pair(ContentType.EBOOKS, ebooks))) {
            val filename = when (productType) {
                // With prefix "p", the files are "p.ebooks.json" and "p.audiobooks.json", the same
                // names saveCache writes.
                ContentType.EBOOKS -> "${getCachePrefix()}.ebooks.json"
                ContentType.AUDIOBOOKS -> "${getCachePrefix()}.audiobooks.json"
                ContentType.ANY -> continue
            }

            // A missing file or malformed JSON gives null, and that list is left unchanged.
            val items: List<Book>? = runCatching {
                context.openFileInput(filename).use { fileInputStream ->
                    InputStreamReader(fileInputStream).use { inputStreamReader ->
                        BufferedReader(inputStreamReader).use {
                            val listType = object : TypeToken<List<Book>>() {}.type
                            Gson().fromJson<List<Book>>(it, listType)
                        }
                    }
                }
            }.getOrNull()

            if (items != null) {
                for (item in items) {
                    when (productType) {
                        ContentType.EBOOKS -> {
                            ebooks.add(item)
                        }
                        ContentType.AUDIOBOOKS -> {
                            audiobooks.add(item)
                        }
                        else -> {
                        }
                    }
                }
            }
        }

        emitLists()
    }

    open suspend fun saveCache() {
        // Runs in the background, so this returns before the files are written. The snapshots are
        // taken when the coroutine holds the save lock, and write failures are dropped.
        scope.launch {
            saveMutex.withLock {
                // The copies are taken inside the lock, so each save writes the lists as they
                // stood when it ran. Saves run one at a time.
                for ((productType, list) in listOf(Pair(ContentType.AUDIOBOOKS, audiobooks.toList()), Pair(ContentType.EBOOKS, ebooks.toList()))) {
                    val filename = when (productType) {
                        ContentType.EBOOKS -> "${getCachePrefix()}.ebooks.json"
                        ContentType.AUDIOBOOKS -> "${getCachePrefix()}.audiobooks.json"
                        ContentType.ANY -> continue
                    }
                    val list: List<Book> = list
                    runCatching {
                        val content = Gson().toJson(list)
                        // MODE_PRIVATE replaces any earlier content of the file.
                        context.openFileOutput(filename, Context.MODE_PRIVATE).use {
                            it.write(content.toByteArray())
                        }
                    }
                }
            }
        }
    }

    fun applySearch(value: String?) {
        // The lowercased query is stored before the empty check, so an empty value is still
        // returned by getSearchQuery.
        this.searchQuery = value?.lowercase()
        this.filteredEbooks = null
        this.filteredAudiobooks = null

        // For a null or empty query, both filters stay null and every book counts as a match.
        if (value.isNullOrEmpty()) {
            return
        }

        // Titles and author names are lowercased, so the query is too
        val query = value.lowercase()

        // Matches if the title contains the query; otherwise matches if any author name does. For
        // example, "Tol" becomes "tol" and matches the author "Leo Tolstoy".
        fun Book.match(): Boolean {
            if (this.getTitle()
                    ?.lowercase()
                    ?.contains(query) == true
            ) {
                return true
            }

            return this.getAuthors()
                ?.map(Author::getName)
                ?.any { it.lowercase().contains(query) } == true
        }

        // Holding the list's own lock stops other threads from changing the list while filter
        // iterates over it.
        synchronized(ebooks) {
            filteredEbooks = getBooks(ContentType.EBOOKS).filter {
                it.match()
            }
        }

        synchronized(audiobooks) {
            filteredAudiobooks = getBooks(ContentType.AUDIOBOOKS).filter {
                it.match()
            }
        }
    }

    companion object
}
