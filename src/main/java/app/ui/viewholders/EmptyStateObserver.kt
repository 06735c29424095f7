package app.ui.viewholders

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.billing.CommonUtils

class EmptyStateObserver(val owner: BookShelfViewHolder) : RecyclerView.AdapterDataObserver() {

    /**
     * Only full-change notifications toggle the empty state; item range inserts and removals leave
     * it as it was.
     */
    override fun onChanged() {
        with(owner.binding) {
            // With no adapter the list stays visible and the empty text hidden.
            if ((d as RecyclerView).adapter != null && (d as RecyclerView).adapter!!.itemCount == 0) {
                CommonUtils.hide(d as RecyclerView)
                CommonUtils.show(c as TextView)
            } else {
                CommonUtils.show(d as RecyclerView)
                CommonUtils.hide(c as TextView)
            }
        }
    }
}
