package app.collections

import com.zenvivex.mirelia.infrastructure.models.Collection

/** Receives the collection whose row was tapped in a CollectionAdapter. */
fun interface CollectionClickListener {
    fun onCollectionClicked(collection: Collection)
}
