/*
 * Keeps the scroll state of nested rows across recycling. For each BaseRowViewHolder it saves the
 * inner layout manager's state, keyed by adapter position, when the row leaves the window, and
 * restores it when the row is attached or bound again. attachedHolders collects bound row holders
 * until they are recycled, so that detaching the adapter from its RecyclerView can save state for
 * rows still on screen.
 */
package app.collections

import android.os.Parcelable
import android.util.SparseArray
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import app.ui.viewholders.BaseRowViewHolder

abstract class StatefulAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val savedStates = SparseArray<Parcelable>()
    private val attachedHolders = mutableSetOf<RecyclerView.ViewHolder>()

    final override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is BaseRowViewHolder) {
            val key = holder.absoluteAdapterPosition
            // Nothing is restored for a position that was never saved, so a new row starts at its
            // default scroll.
            savedStates[key]?.let { parcelable ->
                holder.layoutManager.onRestoreInstanceState(parcelable)
            }
        }
    }

    final override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is BaseRowViewHolder) {
            val parcelable = holder.layoutManager.onSaveInstanceState()
            // A null saved state leaves any earlier entry for that position in place.
            parcelable?.let {
                savedStates.put(holder.absoluteAdapterPosition, it)
            }
        }
    }


    final override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        for (holder in attachedHolders) {
            (holder as? BaseRowViewHolder)?.layoutManager?.onSaveInstanceState()?.let { parcelable ->
                savedStates.put(holder.absoluteAdapterPosition, parcelable)
            }
        }

        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Subclasses must call super, otherwise their rows are neither tracked nor restored.
     */
    @CallSuper
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseRowViewHolder) {
            attachedHolders += holder

            val key = holder.absoluteAdapterPosition
            savedStates[key]?.let { parcelable ->
                holder.layoutManager.onRestoreInstanceState(parcelable)
            }
        }
    }

    final override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Recycled holders stop being tracked, so their state is not saved again when the adapter
        // is detached.
        attachedHolders.remove(holder)
    }
}
