package app.chapters

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.zenvivex.mirelia.infrastructure.models.Bookmark

fun addBookmarkCoroutine(title: String, position: Double, viewModel: PlayerViewModel) {
    val bookmark = Bookmark()
    bookmark.name = title
    bookmark.progress = position
    val bookmarksManager = viewModel.bookmarksManager
    val bookId = viewModel.book.id
    // The key joins book id and bookmark identifier, e.g. book 42 with identifier 7 gives
    // "add_42_7".
    val key = "add_" + bookId + "_" + bookmark.identifier
    val jobs = bookmarksManager.operationStates
    // A pending add for the same bookmark is cancelled before the new one starts
    (jobs[key] as Job?)?.cancel(null)
    // The new job replaces the cancelled one under the same key.
    jobs[key] = bookmarksManager.scope.launch(block = AddBookmarkTask(bookmarksManager, bookId, bookmark, key, null))
}
