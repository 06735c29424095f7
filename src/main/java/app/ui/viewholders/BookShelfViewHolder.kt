package app.ui.viewholders

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.show
import app.billing.hide
import app.ui.decoration.SpaceItemDecoration
import com.zenvivex.mirelia.R
import com.google.firebase.messaging.x_2

class BookShelfViewHolder(binding: x_2, title: String?) : BaseRowViewHolder(binding.b as ConstraintLayout) {
    val binding = binding
    /**
     * One observer per holder, so it can be removed from the old adapter when the adapter is
     * swapped.
     */
    private val observer = EmptyStateObserver(this)


    final override val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

    init {
        (binding.f as TextView).text = title
        (binding.d as RecyclerView).layoutManager = layoutManager
        val spaceWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.book_plates_spacing)
        (binding.d as RecyclerView).addItemDecoration(SpaceItemDecoration(spaceWidth))
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        with(binding) {
            // Passing the same adapter again must not re-register the observer, which would throw
            // IllegalStateException.
            if ((d as RecyclerView).adapter != adapter) {
                // Unregister previous observer
                (d as RecyclerView).adapter?.unregisterAdapterDataObserver(observer)

                (d as RecyclerView).adapter = adapter
                // Registering does not call onChanged, so the empty state follows the new adapter
                // only after its next full change. A null adapter leaves no observer registered.
                adapter?.registerAdapterDataObserver(observer)
            }
        }
    }

    fun updateShowAllLabel(count: Int) {
        with(binding) {
            // Zero or negative counts hide the label and clear its text.
            if (count > 0) {
                (e as TextView).text = itemView.context.getText(R.string.all_books)
                (e as TextView).show()
            } else {
                (e as TextView).hide()
                (e as TextView).text = null
            }
        }
    }
}
