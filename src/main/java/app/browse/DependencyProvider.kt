/*
 * Builds one of two objects for a GenreFragment on demand, chosen by kind. Kind 0 gives a
 * CatalogViewModelFactory made from the fragment's factory, genre id and genre type. Any other
 * value gives a BrowseAdapter wired to the fragment for book taps, sorting, collection taps and
 * footer paging.
 */
package app.browse

import com.zenvivex.mirelia.infrastructure.models.Book
import listeners.BookClickListenerBase

class DependencyProvider(private val owner: GenreFragment, private val kind: Int) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val factory = owner.viewModelFactory
                val id = owner.genreId
                val type = owner.genreType
                return CatalogViewModelFactory(factory, id, type)
            }
            else -> {
                val ctx = owner.requireContext()
                val booksManager = owner.booksManager
                val type = owner.genreType
                val handler = CollectionClickHandler(owner)
                val adapter = BrowseAdapter(ctx, booksManager, type, handler)
                adapter.footerListener = object : BookClickListenerBase() {
                    override fun onBookClick(book: Book) {
                        owner.router.showBook(book)
                    }
                }
                adapter.sortMenuController = owner
                // A second handler instance, read only by the footer for paging; the one passed to
                // the constructor handles taps in the collections row.
                adapter.collectionHandler = CollectionClickHandler(owner)
                return adapter
            }
        }
    }
}
