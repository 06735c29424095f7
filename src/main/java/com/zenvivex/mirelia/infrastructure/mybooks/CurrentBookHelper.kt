/*
 * Keeps the current Book in memory and mirrors it as JSON in a private file. Reads go to the file
 * only while nothing is cached, and writes update the cache at once while the file is saved in the
 * background.
 */
package com.zenvivex.mirelia.infrastructure.mybooks

import android.content.Context
import com.zenvivex.mirelia.infrastructure.models.Book
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class CurrentBookHelper(val context: Context) {
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Must come after scope, because this initializer calls getCurrentBook, which runs on scope;
     * currentBook is still null at that point, so the saved file is read.
     */
    private var currentBook = getCurrentBook()

    /**
     * Blocks the caller until the read finishes, and a null result is not cached, so the next call
     * reads the file again.
     */
    fun getCurrentBook(): Book? = currentBook ?: runBlocking(scope.coroutineContext) {
        // Falls back to the book saved on disk; any read or parse failure yields null
        try {
            InputStreamReader(context.openFileInput(FILE_NAME)).use {
                BufferedReader(it).use { reader ->
                    val bookType = object : TypeToken<Book>() {}.type
                    return@runBlocking Gson().fromJson<Book>(reader, bookType)
                }
            }
        } catch (e: Throwable) {
        }
        return@runBlocking null
    }

    fun getCurrentlyPlayingBook(): Book? = getCurrentBook()

    /** The current book's position in seconds, as the player service last saved it. */
    var progress: Int = 0

    fun setCurrentBook(book: Book) {
        currentBook = book
        // Readers see the new book before this write ends; MODE_PRIVATE replaces any earlier file.
        scope.launch {
            try {
                val data = Gson().toJson(book) ?: return@launch
                context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)
                    .use {
                        it.write(data.toByteArray(Charsets.UTF_8))
                    }
            } catch (e: Throwable) {
            }
        }
    }

    companion object {
        private const val FILE_NAME = "current.json"
    }
}
