package app.ui.viewholders

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.R
import com.google.android.gms.internal.ads.g72
import app.ui.decoration.SpaceItemDecoration

class CollectionRowViewHolder(val binding: g72) : BaseRowViewHolder(binding.c as ConstraintLayout) {

    /**
     * Created once per holder, so the manager and its scroll state persist across rebinds.
     */
    final override val layoutManager: LinearLayoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

    init {
        (binding.d as RecyclerView).layoutManager = layoutManager
        // Added only in init; decorations accumulate, so adding one per bind would stack the
        // spacing.
        val spaceWidth = itemView.context.resources.getDimensionPixelSize(R.dimen.collections_spacing)
        (binding.d as RecyclerView).addItemDecoration(SpaceItemDecoration(spaceWidth))
    }
}
