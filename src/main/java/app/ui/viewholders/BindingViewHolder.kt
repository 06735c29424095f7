/*
 * Holds a RowHolder binding and uses its root as the item view.
 */
package app.ui.viewholders

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.RowHolder

class BindingViewHolder(val binding: RowHolder) : RecyclerView.ViewHolder(binding.root) {
}
