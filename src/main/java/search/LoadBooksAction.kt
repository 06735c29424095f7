/*
 * Runs one search request picked by an index and emits its result into the matching BooksViewModel
 * flow. Indices 0 to 3 are full searches and 4 to 7 are the prefix forms of the same four kinds.
 * So index n and n plus 4 feed the same flow, and loadData chooses which set runs.
 */
package search

import app.billing.ContentType

class LoadBooksAction(private val caseIndex: Int, private val viewModel: BooksViewModel, private val query: String) {
    // Each API call returns a Result; a failed call emits an empty list
    suspend fun run() {
        // These numbers must match the ranges loadData launches. Any index not matched here, such
        // as 8 or a negative one, falls to the readers prefix branch.
        when (caseIndex) {
            0 /* AUDIOBOOKS */ -> {
                val result = viewModel.api.searchBooks(query, ContentType.AUDIOBOOKS.toString())
                // getOrNull maps a failed Result to null, and the elvis then emits an empty list.
                // That empty list replaces the replayed results of the previous query.
                viewModel.audiobooksSource.emit(result.getOrNull()?.getBooks() ?: listOf())
            }

            1 /* EBOOKS */ -> {
                val result = viewModel.api.searchBooks(query, ContentType.EBOOKS.toString())
                viewModel.ebooksSource.emit(result.getOrNull()?.getBooks() ?: listOf())
            }

            2 /* AUTHORS */ -> {
                val result = viewModel.api.searchAuthors(query)
                viewModel.authorsSource.emit(result.getOrNull()?.authors ?: listOf())
            }

            3 /* READERS */ -> {
                val result = viewModel.api.searchReaders(query)
                // Reader results are read from the response's authors list and go to searchSource,
                // which is exposed as search.
                viewModel.searchSource.emit(result.getOrNull()?.authors ?: listOf())
            }

            4 /* AUDIOBOOKS_PREFIX */ -> {
                val result = viewModel.api.searchBooksPrefix(query, ContentType.AUDIOBOOKS.toString())
                viewModel.audiobooksSource.emit(result.getOrNull()?.getBooks() ?: listOf())
            }

            5 /* EBOOKS_PREFIX */ -> {
                val result = viewModel.api.searchBooksPrefix(query, ContentType.EBOOKS.toString())
                viewModel.ebooksSource.emit(result.getOrNull()?.getBooks() ?: listOf())
            }

            6 /* AUTHORS_PREFIX */ -> {
                val result = viewModel.api.searchAuthorsPrefix(query)
                viewModel.authorsSource.emit(result.getOrNull()?.authors ?: listOf())
            }

            else /* READERS_PREFIX */ -> {
                val result = viewModel.api.searchReadersPrefix(query)
                viewModel.searchSource.emit(result.getOrNull()?.authors ?: listOf())
            }
        }
    }
}
