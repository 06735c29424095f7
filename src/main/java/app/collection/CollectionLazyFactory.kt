/*
 * Supplies the fragment's lazy values: kind 0 builds the view model factory for the current
 * collection's id, and any other kind builds the adapter wired to a kind-0
 * CollectionActionsHandler.
 */
package app.collection

import app.collections.BookCollectionAdapter

class CollectionLazyFactory(private val kind: Int, private val owner: CollectionFragment) :
    Function0<Any> {
    override fun invoke(): Any = when (kind) {
        0 -> CollectionsViewModelFactory(owner.viewModelFactory, owner.collection!!.id)

        else -> BookCollectionAdapter(owner.booksManager, CollectionActionsHandler(0, owner))
    }
}
