package app.chapters

import app.bookmark.BookmarksSync
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

/**
 * The player's bookmark add: [bookmark] joins book [bookId]'s stored bookmarks, the bookmark lists
 * get the new list, and the add is queued for the server. [key] is this job's entry in the sync's
 * jobs, dropped when it ends.
 */
class AddBookmarkTask(
    val sync: BookmarksSync,
    val bookId: Int,
    val bookmark: Bookmark,
    val key: String,
    val completion: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val fileName = BookmarksSync.bookmarksFileName(bookId)
            // Under the sync's edit lock, so an update or removal cannot write over this add.
            sync.editMutex.withLock {
                val list = sync.readBookmarks(fileName)?.toMutableList() ?: mutableListOf()
                list.add(bookmark)
                sync.writeBookmarks(fileName, list)
                sync.eventsRef.emit(bookId to list.toList())
            }
            sync.enqueueAddOperations(bookId, listOf(bookmark))
        } finally {
            // A newer add under the same key keeps its entry.
            scope.coroutineContext[Job]?.let { sync.operationStates.remove(key, it) }
        }
    }
}
