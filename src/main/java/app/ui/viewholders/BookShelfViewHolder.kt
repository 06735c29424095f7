/*
 * Shows one titled horizontal shelf. The constructor sets the title, layout manager and spacing on
 * the nested list. setAdapter swaps adapters and moves the single EmptyStateObserver from the old
 * adapter to the new one, so empty-state toggling follows whichever adapter is current.
 * updateShowAllLabel is called separately with a count to show or hide the all-books label.
 */
package app.ui.viewholders

import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.billing.show
import app.billing.hide
import app.ui.decoration.SpaceItemDecoration
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ItemBookShelfBinding

class BookShelfViewHolder(binding: ItemBookShelfBinding, title: String?) : BaseRowViewHolder(binding.root as ConstraintLayout) {
    val binding = binding
    /**
     * One observer instance, built with this holder so it can reach the binding, is reused across
     * adapters.
     */
    private val observer = EmptyStateObserver(this)


    final override val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

    init {
        (binding.titleLabel as TextView).text = title
        (binding.recyclerView as RecyclerView).layoutManager = layoutManager
        val spaceWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.book_plates_spacing)
        (binding.recyclerView as RecyclerView).addItemDecoration(SpaceItemDecoration(spaceWidth))
    }

    var adapter: RecyclerView.Adapter<*>?
        get() = (binding.recyclerView as RecyclerView).adapter
        /**
         * The JVM name is changed because the default setter name would clash with the setAdapter
         * function below.
         */
        @JvmName("assignAdapter") set(value) = setAdapter(value)

    fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        with(binding) {
            // Setting the same adapter again does nothing, so the observer is never registered
            // twice on one adapter; null unregisters and leaves none.
            if ((recyclerView as RecyclerView).adapter != adapter) {
                // Unregister previous observer
                (recyclerView as RecyclerView).adapter?.unregisterAdapterDataObserver(observer)

                (recyclerView as RecyclerView).adapter = adapter
                adapter?.registerAdapterDataObserver(observer)
            }
        }
    }

    fun updateShowAllLabel(count: Int) {
        with(binding) {
            // A count of 0 or less hides the label and clears its text; 1 or more shows the
            // all-books string.
            if (count > 0) {
                (allBooksLabel as TextView).text = itemView.context.getText(R.string.all_books)
                (allBooksLabel as TextView).show()
            } else {
                (allBooksLabel as TextView).hide()
                (allBooksLabel as TextView).text = null
            }
        }
    }
}
