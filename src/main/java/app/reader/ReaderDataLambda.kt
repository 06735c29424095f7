/*
 * Runs one of four reader data jobs for a book, chosen by kind; kinds 0 and 1 return saved
 * position values, the others update data and return Unit.
 */
package app.reader

import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.CoroutineScope

class ReaderDataLambda(private val kind: Int, private val reader: ReaderFragment, private val book: Book) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0 -> {
                return reader.readerProgressStorage.getInt("page_${book.id}", 0)
            }
            1 -> {
                // Progress is stored in millionths, so 250000 becomes 0.25.
                return reader.readerProgressStorage.getInt("progress_${book.id}", 0) / 1E6
            }
            2 -> {
                reader.remoteBooksDataSource.updateBook(book)
            }
            else -> {
                reader.bookmarksManager.syncBookmarks(book.id)
            }
        }
        return Unit
    }
}
