package app.playback

import app.chapters.PlaybackPosition
import app.chapters.PlayerViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The player screen's view-model jobs, chosen by [kind]: 23 refreshes the book from the API (the
 * screen's book flow takes the new copy, and the position is re-sent with its duration); 11, run
 * while the book can be listened to, syncs its bookmarks.
 */
class PlaybackCoroutine(val owner: PlayerViewModel, val argument: Any?, val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = owner
        when (kind) {
            23 -> {
                // A failed request or a response without a book leaves the book as it is.
                val book = viewModel.apiInterface.getBook(viewModel.book.id).getOrNull()?.getBook() ?: return
                viewModel.book = book
                viewModel.bookFlow.emit(book)
                viewModel.positionEvents.emit(PlaybackPosition(viewModel.progressIndex, book.duration))
            }
            else -> viewModel.bookmarksManager.syncBookmarks(viewModel.book.id)
        }
    }
}
