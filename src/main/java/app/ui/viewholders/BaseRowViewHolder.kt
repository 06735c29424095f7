/*
 * Base for row holders whose subclasses must supply the LinearLayoutManager used by their nested
 * list.
 */
package app.ui.viewholders

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class BaseRowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract val layoutManager: LinearLayoutManager
}
