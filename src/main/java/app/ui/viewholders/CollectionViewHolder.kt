package app.ui.viewholders

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.google.android.gms.internal.ads.ux2
import app.ui.decoration.SpaceItemDecoration

class CollectionViewHolder(
    val binding: ux2,
) : BaseRowViewHolder(binding.c as ConstraintLayout) {
    /**
     * Kept as a field so getLayoutManager returns the exact instance attached to the list.
     */
    val linearLayoutManager: LinearLayoutManager

    /**
     * Only layout and spacing are set here; this code never sets the list's adapter.
     */
    init {
        linearLayoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        val recyclerView = binding.d as RecyclerView
        recyclerView.apply {
            layoutManager = linearLayoutManager
            // Spacing between collection items comes from a dimension resource, in pixels.
            addItemDecoration(
                SpaceItemDecoration(
                    itemView.context.resources.getDimensionPixelSize(R.dimen.collections_spacing)
                )
            )
        }
    }

    override fun getLayoutManager(): LinearLayoutManager {
        return linearLayoutManager
    }
}
