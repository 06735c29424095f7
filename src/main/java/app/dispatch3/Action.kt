package app.dispatch3

import app.billing.Navigator
import app.billing.PurchaseCallback
import app.browse.GenreAdapter
import app.collections.CollectionClickListener
import app.ui.fragment.BaseUserDialog
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.models.Genre

/**
 * One action handed on by a list or a paywall dialog: kind tells the sites apart, and owner is the
 * adapter, fragment or dialog that made it (the row's click listener reads owner to act).
 */
class Action(val kind: Int, val owner: Any) : PurchaseCallback {

    /**
     * Runs when the purchase started from a paywall dialog finishes (kind 18 download, 19 one-day,
     * 20 trial): the dialog closes and its host gets the primary action.
     */
    override fun onDone() {
        val dialog = owner as BaseUserDialog
        try {
            dialog.dismiss()
        } catch (ignored: IllegalStateException) {
            // already gone
        }
        dialog.presenter?.onPrimaryAction()
    }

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
