/*
 * Turns a click on a book into navigation for whichever owner created the listener, choosing the
 * path by kind. Each kind expects ownerRef to be one specific class, and most of them call
 * showBook on that owner's router, navigator or settings field.
 */
package authorbooks

import app.browse.GenreListFragment
import app.collections.AuthorsAdapter
import app.collections.HomeSectionsAdapter
import app.mybooks.FavoritesFragment
import app.mybooks.ProductListFragment
import app.mybooks.RecommendationsFragment
import app.login.ProductListFragment as BookListFragment
import com.zenvivex.mirelia.infrastructure.models.Book
import listeners.BookClickListenerBase

class BookClickListener(
    kind: Int,
    ownerRef: Any
) : BookClickListenerBase() {

    private val kind: Int
    private val ownerRef: Any

    init {
        this.kind = kind
        this.ownerRef = ownerRef
    }

    /**
     * kind and ownerRef must match, or the cast throws ClassCastException. Every kind outside 0 to
     * 6 is treated as a BookListFragment. Kind 3 passes the click on to the adapter's own
     * bookClickListener instead of navigating.
     */
    override fun onBookClick(book: Book) {
        when (kind) {
            0 -> (ownerRef as AuthorBooksFragment).router.showBook(book)
            1 -> (ownerRef as GenreListFragment).router.showBook(book)
            2 -> (ownerRef as AuthorsAdapter).router.showBook(book)
            3 -> (ownerRef as HomeSectionsAdapter).bookClickListener.onBookClick(book)
            4 -> (ownerRef as ProductListFragment).navigator.showBook(book)
            5 -> (ownerRef as FavoritesFragment).router.showBook(book)
            6 -> (ownerRef as RecommendationsFragment).settings.showBook(book)
            else -> (ownerRef as BookListFragment).navigator.showBook(book)
        }
    }
}
