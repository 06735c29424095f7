/*
 * Filters a stream of (source, book) pairs, passing into the view model's shared flow only the
 * books whose source equals the view model's type.
 */
package com.zenvivex.mirelia.ui.profile

import com.zenvivex.mirelia.infrastructure.mybooks.Book
import com.zenvivex.mirelia.infrastructure.utils.BookSource
import kotlinx.coroutines.flow.FlowCollector

// Forwards only the books whose type matches the view model's type
internal class MatchingBooksCollector(
    private val viewModel: PurchasedBooksViewModel,
) : FlowCollector<Pair<BookSource, Book>> {
    override suspend fun emit(value: Pair<BookSource, Book>) {
        emitMatchingBook(value)
    }

    private suspend fun emitMatchingBook(record: Pair<BookSource, Book>) {
        // For example, when the type is EBOOKS, a pair (AUDIOBOOKS, book) is dropped silently.
        if (record.first == viewModel.type) {
            viewModel._booksFlow.emit(record.second)
        }
    }
}
