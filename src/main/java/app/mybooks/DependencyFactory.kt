/*
 * Builds one of a product list fragment's dependencies per call, chosen by index: 0 gives a books
 * list adapter, 1 a recommendations adapter, and any other index the view-model factory; callers
 * cast the result.
 */
package app.mybooks

import app.billing.BookDiffCallback
import app.collections.BooksListAdapter
import app.collections.RecommendationsAdapter
import app.ui.author.AssistedViewModelFactory
import authorbooks.AuthorBooksFragment

class DependencyFactory(private val owner: ProductListFragment, private val index: Int) :
    () -> Any {
    override fun invoke(): Any {
        return when (index) {
            0 -> BooksListAdapter(
                owner.booksManager,
                owner.viewModelFactoryProvider,
                BookDiffCallback
            )

            // A click opens the author's books for the owner's product type as it is at click
            // time; book.creator!! throws when a book has no creator.
            1 -> RecommendationsAdapter(
                owner.booksManager,
                { book ->
                    owner.navigator.navigateTo(
                        AuthorBooksFragment.newInstance(
                            book.creator!!,
                            owner.productType
                        )
                    )

                },
            )

            else -> AssistedViewModelFactory(owner.viewModelFactory, owner.productType)
        }
    }
}
