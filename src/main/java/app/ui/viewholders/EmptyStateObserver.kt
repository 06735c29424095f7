/*
 * Toggles a shelf between its list and its empty label when its adapter reports a full data
 * change.
 */
package app.ui.viewholders

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.show
import app.billing.hide

class EmptyStateObserver(val owner: BookShelfViewHolder) : RecyclerView.AdapterDataObserver() {

    override fun onChanged() {
        with(owner.binding) {
            // Only a present adapter with zero items shows the empty label; a null adapter keeps
            // the list visible. Only onChanged is overridden, so range notifications leave the
            // views as they are.
            if ((recyclerView as RecyclerView).adapter != null && (recyclerView as RecyclerView).adapter!!.itemCount == 0) {
                (recyclerView as RecyclerView).hide()
                (emptyLabel as TextView).show()
            } else {
                (recyclerView as RecyclerView).show()
                (emptyLabel as TextView).hide()
            }
        }
    }
}
