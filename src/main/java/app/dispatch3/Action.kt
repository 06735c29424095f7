package app.dispatch3

import app.billing.Navigator
import app.browse.GenreAdapter
import app.collections.CollectionClickListener
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.models.Genre

/**
 * A click action that a list hands to its rows: kind tells the sites apart, and owner is the
 * adapter, fragment or dialog that made it (the row's click listener reads owner to act).
 */
class Action(val kind: Int, val owner: Any) {

    /** A genre row: the owning GenreAdapter opens the genre for its content type. */
    fun onGenreClick(genre: Genre) {
        val adapter = owner as GenreAdapter
        adapter.router.openGenre(genre, adapter.productType)
    }

    /** A collection row: the owner opens the collection, as a router or a collection listener. */
    fun onCollectionClick(collection: Collection) {
        when (owner) {
            is Navigator -> owner.openCollection(collection)
            is CollectionClickListener -> owner.onCollectionClicked(collection)
        }
    }
}
