/*
 * Builds objects for FavoritesFragment by switchId. Id 0 gives a BooksListAdapter with the
 * fragment's books manager, a click listener and BookDiffCallback. Any other id gives an
 * AssistedViewModelFactory for the fragment's product type, and callers cast the Any result.
 */
package app.mybooks

import authorbooks.BookClickListener
import app.billing.BookDiffCallback
import app.collections.BooksListAdapter
import app.ui.author.AssistedViewModelFactory

class ScreenFactory(
    private val fragment: FavoritesFragment,
    private val switchId: Int,
) {
    operator fun invoke(): Any =
        when (switchId) {
            0 -> BooksListAdapter(fragment.booksManager, BookClickListener(5, fragment), BookDiffCallback)
            else -> AssistedViewModelFactory(fragment.viewModelFactory.assistedFactory, fragment.productType)
        }
}
