/*
 * Asks the view model's bookmarks manager to sync the bookmarks of the view model's book.
 */
package app.chapters

suspend fun bookmarkSyncCoroutine(viewModel: BookPlayerViewModel) {
    val bookId = viewModel.book.id
    viewModel.bookmarksManager.syncBookmarks(bookId)
}
