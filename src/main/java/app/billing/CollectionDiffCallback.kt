/*
 * Lets list diffing match collections by id, then report a matched collection as changed whenever
 * equals finds any difference from the old one.
 */
package app.billing

import androidx.recyclerview.widget.DiffUtil
import com.zenvivex.mirelia.infrastructure.models.Collection

object CollectionDiffCallback : DiffUtil.ItemCallback<Collection>() {
    override fun areItemsTheSame(oldItem: Collection, newItem: Collection): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Collection, newItem: Collection): Boolean {
        return oldItem == newItem
    }
}
