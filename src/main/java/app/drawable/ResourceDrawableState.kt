/*
 * Constant state for StateDrawable that holds two int maps, one keyed by long and one by int. A
 * state built from another shares that state's maps until copyState replaces them with clones.
 * Each newDrawable call wraps this same state in a new StateDrawable.
 */
package app.drawable

import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.collection.LongSparseArray
import androidx.collection.SparseArrayCompat

class ResourceDrawableState : BaseDrawableState {
    @JvmField
    var mapState: LongSparseArray<Int?>
    @JvmField
    var sparseState: SparseArrayCompat<Int>

    constructor(
        original: ResourceDrawableState?,
        owner: StateDrawable?
    , resources: Resources?
    ) : super(original, owner, resources) {
        // The maps are shared, not copied, so copyState must run before editing them; otherwise
        // the original state sees the changes too.
        if (original != null) {
            mapState = original.mapState
            sparseState = original.sparseState
        } else {
            mapState = LongSparseArray()
            sparseState = SparseArrayCompat()
        }
    }

    override fun copyState() {
        mapState = mapState.clone()
        sparseState = sparseState.clone()
    }

    // Value stored for the given index, 0 for negative or missing indices.
    fun getValueAt(i: Int): Int {
        if (i < 0) return 0
        return sparseState.get(i, 0)
    }

    public override fun newDrawable(): Drawable {
        return StateDrawable(this, null)
    }

    public override fun newDrawable(resources: Resources?): Drawable {
        return StateDrawable(this, resources)
    }
}
