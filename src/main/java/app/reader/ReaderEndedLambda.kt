/*
 * A suspend lambda for the reader, run by kind. Kind 0 reacts to a finished book by showing the
 * BOOK_ENDED purchase dialog, or a notification when no live AppCompatActivity is attached. Any
 * other kind loads the current book's bookmarks.
 */
package app.reader

import androidx.appcompat.app.AppCompatActivity
import app.billing.AdTrigger
import app.bookmark.BookmarksSync
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

class ReaderEndedLambda(private val kind: Int, private val reader: ReaderFragment) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> {
                val activity = reader.activity as? AppCompatActivity
                if (activity != null && !activity.isFinishing) {
                    val dialog = reader.purchaseDialogsHelper.createDialog(AdTrigger.BOOK_ENDED, "Reader", reader.user, false, reader.book, null)
                    // createDialog may return null, in which case nothing is shown.
                    if (dialog != null) {
                        dialog.show(reader.parentFragmentManager, dialog.dialogTag())
                    }
                } else {
                    reader.purchaseDialogsHelper.showBookFinishedNotification()
                }
            }
            else -> {
                val bookmarksManager = reader.bookmarksManager
                return reader.book?.let {
                    // Returns null when there is no book; runBlocking waits for readBookmarks on
                    // the thread this lambda runs on.
                    runBlocking(EmptyCoroutineContext) { bookmarksManager.readBookmarks(BookmarksSync.fileNameFor(it.id)) }
                }
            }
        }
        return Unit
    }
}
