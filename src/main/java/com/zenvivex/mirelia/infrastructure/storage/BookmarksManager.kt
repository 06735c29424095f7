/*
 * Keeps each user's bookmark list in a private JSON file, mirrors changes to a server API and
 * publishes every new list on a shared flow as a (userId, list) pair. All file access goes through
 * readBookmarksFile and writeBookmarksFile, which log or ignore IO and JSON errors instead of
 * throwing. Adding and removing update the file and the flow first, then call the API only when
 * sync is requested and the network helper reports a connection. fetchBookmarks merges server
 * entries into the file by id, then passes entries without a timestamp to syncBookmarks. The file
 * is the only stored state, and each method re-reads it on every call.
 */
package com.zenvivex.mirelia.infrastructure.storage

import android.content.Context
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.utils.Logger
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import network.NetworkHelper
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class BookmarksManager(
    private val api: ApiInterface,
    private val networkHelper: NetworkHelper,
    private val context: Context
) {

    /**
     * With default settings there is no replay, so collectors that subscribe later receive only
     * lists emitted after they start collecting.
     */
    private val mutableBookmarksFlow = MutableSharedFlow<Pair<Int, List<Bookmark>>>()
    val bookmarksFlow: SharedFlow<Pair<Int, List<Bookmark>>> = mutableBookmarksFlow

    /**
     * One file per user, so user 42 maps to "bookmarks_42.json".
     */
    private fun getBookmarkFileName(userId: Int): String {
        return "bookmarks_$userId.json"
    }

    /**
     * Returns null when the file is missing, unreadable or malformed, and callers treat null as an
     * empty list.
     */
    private fun readBookmarksFile(fileName: String): List<Bookmark>? {
        var bookmarks: List<Bookmark>? = null
        try {
            context.openFileInput(fileName).use { fis ->
                InputStreamReader(fis).use { isr ->
                    BufferedReader(isr).use { reader ->
                        val listType = object : TypeToken<List<Bookmark>>() {}.type
                        val gson = Gson()
                        bookmarks = gson.fromJson<List<Bookmark>>(reader, listType)
                    }
                }
            }
        } catch (e: IOException) {

        } catch (e: JsonSyntaxException) {

        }
        return bookmarks
    }

    private fun writeBookmarksFile(fileName: String, bookmarks: List<Bookmark>) {
        try {
            val gson = Gson()
            val json = gson.toJson(bookmarks) ?: return
            // MODE_PRIVATE replaces the whole file, so each write stores the complete list rather
            // than appending.
            context.openFileOutput(fileName, Context.MODE_PRIVATE).use {
                it.write(json.toByteArray())
            }
        } catch (e: IOException) {
            Logger.logError(this, "Failed to write bookmarks file $fileName: ${e}")
        } catch (e: JsonIOException) {
            Logger.logError(this, "Failed to write bookmarks file $fileName: ${e}")
        }
    }

    fun getBookmarks(userId: Int): List<Bookmark>? {
        return readBookmarksFile(fileName = getBookmarkFileName(userId))
    }

    /**
     * The local copy changes first, so an offline or failed call still leaves the bookmark in the
     * file. Only a server entry with the same id replaces it.
     */
    suspend fun addBookmark(userId: Int, bookmark: Bookmark, sync: Boolean = true) {
        val fileName = getBookmarkFileName(userId)
        val bookmarks = readBookmarksFile(fileName)?.toMutableList() ?: mutableListOf()
        bookmarks.add(bookmark)
        mutableBookmarksFlow.emit(Pair(userId, bookmarks.toList()))
        writeBookmarksFile(fileName, bookmarks)
        if (!sync) return
        if (!networkHelper.isConnected(false)) return
        api.addBookmark(userId, bookmark).onSuccess { response ->
            if (!response.isOk()) return
            val serverBookmarks = response.bookmarks ?: return
            val serverBookmark = serverBookmarks.find { it.id == bookmark.id } ?: return
            ViewUtils.replaceBookmark(bookmarks, bookmark, newBookmark = serverBookmark)
            writeBookmarksFile(fileName, bookmarks)
            mutableBookmarksFlow.emit(Pair(userId, bookmarks.toList()))
        }
    }

    suspend fun removeBookmark(userId: Int, bookmark: Bookmark, sync: Boolean = true) {
        val fileName = getBookmarkFileName(userId)
        val bookmarks = readBookmarksFile(fileName)?.toMutableList() ?: mutableListOf()
        // The match uses equality, and only the first equal entry is removed.
        bookmarks.remove(bookmark)
        mutableBookmarksFlow.emit(Pair(userId, bookmarks.toList()))
        writeBookmarksFile(fileName, bookmarks)
        // A bookmark without a timestamp is removed only locally, because the server call is keyed
        // by timestamp. Any failure of that call is discarded by runCatching.
        val timestamp = bookmark.timestamp ?: return
        if (!sync) return
        if (!networkHelper.isConnected(false)) return
        runCatching { api.removeBookmark(userId, timestamp) }
    }

    /**
     * When offline, nothing is written. When online, the given list overwrites the file and is
     * emitted even if the upload fails.
     */
    suspend fun uploadBookmarks(userId: Int, bookmarks: List<Bookmark>) {
        if (!networkHelper.isConnected(false)) return
        runCatching { api.uploadBookmarks(userId, bookmarks) }
        writeBookmarksFile(fileName = getBookmarkFileName(userId), bookmarks)
        mutableBookmarksFlow.emit(Pair(userId, bookmarks.toList()))
    }

    /**
     * Example merge: local [1, 2] and server [2', 3] give [1, 2', 3]. Each server entry removes
     * any local entries with its id and is appended at the end.
     */
    suspend fun fetchBookmarks(userId: Int) {
        if (!networkHelper.isConnected(false)) return
        api.fetchBookmarks(userId).onFailure {
            Logger.logError(this, "Failed to sync bookmarks: ${it}")
            return
        }.onSuccess { response ->
            val fileName = getBookmarkFileName(userId)
            val bookmarks = readBookmarksFile(fileName)?.toMutableList() ?: mutableListOf()
            // A response that is not ok ends the call without emitting anything.
            if (!response.isOk()) return
            val newBookmarks = response.bookmarks
            // An empty or null server list skips the write but still emits and syncs the local
            // list.
            if (!newBookmarks.isNullOrEmpty()) {
                newBookmarks.forEach {
                    newBookmark ->
                    val sameBookmarks = bookmarks.filter { bookmark -> bookmark.id == newBookmark.id }
                    if (sameBookmarks.isNotEmpty()) {
                        bookmarks.removeAll(sameBookmarks)
                    }
                    bookmarks.add(newBookmark)
                }
                writeBookmarksFile(fileName = fileName, bookmarks)
            }
            mutableBookmarksFlow.emit(Pair(userId, bookmarks.toList()))
            // Entries with no timestamp are pushed again as additions.
            syncBookmarks(userId, bookmarks.filter { it.timestamp == null })
        }
    }

    /**
     * Reads the file again and replaces each bookmark whose add call succeeds with the server's
     * copy. It writes and emits only once, after mapAsync returns.
     */
    private suspend fun syncBookmarks(userId: Int, bookmarks: List<Bookmark>) {
        if (!networkHelper.isConnected(false)) return
        val fileName = getBookmarkFileName(userId)
        val localBookmarks = readBookmarksFile(fileName)?.toMutableList() ?: mutableListOf()
        ViewUtils.mapAsync(bookmarks) { bookmark ->
            api.addBookmark(userId, bookmark).onSuccess { response ->
                if (response.isOk()) {
                    response.bookmarks?.find { it.id == bookmark.id }?.let { serverBookmark ->
                        ViewUtils.replaceBookmark(localBookmarks, bookmark, newBookmark = serverBookmark)
                    }
                }
            }
        }
        writeBookmarksFile(fileName, localBookmarks)
        mutableBookmarksFlow.emit(Pair(userId, localBookmarks.toList()))
    }

}
