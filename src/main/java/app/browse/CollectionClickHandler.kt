/*
 * Routes a collection tap through the owner fragment's router: id -1 opens the product list for
 * the owner's genre id and type, and any other id opens that collection.
 */
package app.browse

import app.collections.CollectionClickListener
import com.zenvivex.mirelia.infrastructure.models.Collection

class CollectionClickHandler(val owner: GenreFragment) : CollectionClickListener {
    override fun onCollectionClicked(collection: Collection) {
        val id = collection.id
        if (id != -1) {
            owner.router.openCollection(collection)
        } else {
            owner.router.openProductList(owner.genreId, owner.genreType)
        }
    }
}
