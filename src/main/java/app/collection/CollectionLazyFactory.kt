package app.collection

import app.collections.BookCollectionAdapter
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.MainActivity
import listeners.BookClickListenerBase

class CollectionLazyFactory(private val kind: Int, private val owner: CollectionFragment) :
    Function0<Any> {
    /**
     * Kind 0 builds the view-model factory; any other kind builds the list adapter.
     */
    override fun invoke(): Any = when (kind) {
        0 -> CollectionsViewModelFactory(owner.viewModelFactory, owner.collection!!.id)

        // A tap opens the book in the player or the reader.
        else -> BookCollectionAdapter(owner.booksManager, object : BookClickListenerBase() {
            override fun onBookClick(book: Book) {
                owner.router.openBook(book, true, owner.activity as MainActivity)
            }
        })
    }
}
