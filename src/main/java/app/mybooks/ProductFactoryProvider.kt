/*
 * Creates a recommendations fragment's dependency by index: 0 gives a view-model factory for the
 * owner's book type, and any other index a books list adapter. Each call builds a new object, and
 * callers cast the Any result.
 */
package app.mybooks

import app.billing.BookDiffCallback
import app.collections.BooksListAdapter
import app.ui.author.AssistedViewModelFactory
import authorbooks.BookClickListener

class ProductFactoryProvider(
    private val owner: RecommendationsFragment,
    private val index: Int
) : Function0<Any> {
    override fun invoke(): Any {
        return when (index) {
            0 -> AssistedViewModelFactory(
                owner.viewModelFactory.assistedFactory,
                owner.bookType
            )

            else -> BooksListAdapter(
                owner.booksManager,
                // Book clicks are forwarded to the owner fragment's router.
                BookClickListener(6, owner),
                BookDiffCallback
            )
        }
    }
}
