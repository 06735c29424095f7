/*
 * Bundles one suspending operation with an index and a payload, so a caller only has to call run
 * and await the result. Kind 0 loads a list of books, kind 1 stores a string preference, and any
 * other kind emits a chapter-name event. The receiver and the payload must have the types that the
 * chosen branch casts them to.
 */
package app.playback

import androidx.media3.common.MediaItem
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import com.zenvivex.mirelia.infrastructure.models.Chapter
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import app.billing.ContentType
import app.bookmark.ProgressSyncManager
import app.chapters.ChapterName
import app.chapters.PlayerViewModel
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.common.collect.ImmutableList

// Runs one of several suspending actions on [receiver], selected by [kind].
class SuspendTask2(private val kind: Int, private val index: Int, private val receiver: Any, private val payload: Any) {
    suspend fun run(): Any? = when (kind) {
        0 -> load()
        1 -> persist()
        else -> emit()
    }

    private suspend fun load(): LibraryResult<ImmutableList<MediaItem>> {
        val c = receiver as MediaPlaybackController
        // Index is passed as the first argument, and audiobooks are requested as the content type.
        val res = c.apiInterface.getGenreChartNowBooks(
            index,
            ContentType.AUDIOBOOKS.toString(),
            0,
            100
        )
        val b = res.getOrNull()
        // A failed call, a response that is not successful, or a null or empty book list all lead
        // to the error result at the end.
        if (b != null && b.isSuccess()) {
            val books = b.books
            if (!books.isNullOrEmpty()) {
                // The caller's library params are passed through unchanged with the converted
                // items.
                return LibraryResult.ofItemList(c.toMediaItems(books), payload as MediaLibraryService.LibraryParams)
            }
        }
        return LibraryResult.ofError(-3)
    }

    private suspend fun persist() {
        val m = receiver as ProgressSyncManager
        // The key is built from the rp prefix and the index, so each index keeps its own stored
        // string, and a second write for the same index replaces the first.
        m.params.putPreferences(stringPreferencesKey(m.formatPageKey("rp", index)), payload as String)
    }

    /**
     * The emitted event pairs the index with the chapter's name.
     */
    private suspend fun emit() = (receiver as PlayerViewModel).stateEvents.emit(
        ChapterName(index, (payload as Chapter).name)
    )

}
