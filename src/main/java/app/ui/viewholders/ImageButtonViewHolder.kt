/*
 * Holds a sort header row whose image button visibility is fixed when the holder is created.
 */
package app.ui.viewholders

import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.databinding.ItemSortHeaderBinding

class ImageButtonViewHolder(val binding: ItemSortHeaderBinding, visibility: Int) : RecyclerView.ViewHolder(binding.rootLayout as ConstraintLayout) {
    init {
        val imageButton = binding.imageButton as ImageButton
        imageButton.visibility = visibility
    }
}
