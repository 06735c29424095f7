/*
 * Hosts a titled horizontal list of books whose empty-state label is toggled by an observer on
 * whatever adapter is attached. The init block sets the title, a horizontal layout manager and
 * left spacing once. setAdapter then moves the observer between adapters, so only the current
 * adapter drives visibility. setTotalCount separately shows or hides the show-all label.
 */
package com.zenvivex.mirelia.ui.viewholders

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.LayoutHorizontalBooksListBinding
import com.zenvivex.mirelia.infrastructure.utils.ViewUtils
import com.zenvivex.mirelia.ui.decorations.LeftSpaceItemDecoration

class SimpleHorizontalViewHolder(
    private val binding: LayoutHorizontalBooksListBinding,
    title: String?
) : StatefulViewHolder(binding.root) {

    private val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.HORIZONTAL, false)
    /**
     * Only onChanged is overridden, so visibility is recomputed on full data-set change
     * notifications, not on item-range ones.
     */
    private val observer: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            // A null adapter falls to the else branch, which leaves the list shown and the empty
            // label hidden.
            if (binding.recyclerView.adapter != null && binding.recyclerView.adapter!!.itemCount == 0) {
                ViewUtils.hide(binding.recyclerView)
                ViewUtils.show(binding.emptyLabel)
            } else {
                ViewUtils.show(binding.recyclerView)
                ViewUtils.hide(binding.emptyLabel)
            }
        }
    }

    init {
        setTitle(title)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addItemDecoration(LeftSpaceItemDecoration(
            itemView.context.resources.getDimensionPixelSize(R.dimen.book_plates_spacing))
        )
    }

    fun getAdapter(): RecyclerView.Adapter<RecyclerView.ViewHolder>? {
        return binding.recyclerView.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>?
    }

    /**
     * Returns the single instance created at construction, which stays attached to the list.
     */
    override fun getLayoutManager(): LinearLayoutManager {
        return layoutManager
    }

    fun getTitle(): String? {
        return binding.titleLabel.text as String?
    }

    fun setAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?) {
        // For the same adapter this returns early, so the observer is not registered twice.
        if (binding.recyclerView.adapter == adapter) {
            return
        }
        // The old adapter is unregistered first, or its later changes would still toggle this
        // holder's views.
        if (binding.recyclerView.adapter != null) {
            binding.recyclerView.adapter!!.unregisterAdapterDataObserver(observer)
        }
        binding.recyclerView.adapter = adapter
        if (adapter != null) {
            // Registering does not run onChanged, so visibility changes only at the new adapter's
            // next full change notification.
            adapter.registerAdapterDataObserver(observer)
        }
    }

    fun setTitle(title: String?) {
        binding.titleLabel.text = title
    }

    fun setTotalCount(totalCount: Int) {
        // Zero or negative counts hide the label and clear its text.
        if (totalCount > 0) {
            binding.showAllLabel.text = itemView.context.getText(R.string.all_books)
            ViewUtils.show(binding.showAllLabel)
        } else {
            ViewUtils.hide(binding.showAllLabel)
            binding.showAllLabel.text = null
        }
    }

    fun getBinding(): LayoutHorizontalBooksListBinding {
        return binding
    }
}
