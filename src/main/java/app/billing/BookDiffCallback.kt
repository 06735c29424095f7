/*
 * Lets list diffing treat books with equal ids as one entry, reported as changed unless the whole
 * objects compare equal.
 */
package app.billing

import androidx.recyclerview.widget.DiffUtil
import com.zenvivex.mirelia.infrastructure.models.Book

object BookDiffCallback : DiffUtil.ItemCallback<Book>() {
    override fun areItemsTheSame(oldItem: Book, newItem: Book): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Book, newItem: Book): Boolean {
        return oldItem == newItem
    }
}
