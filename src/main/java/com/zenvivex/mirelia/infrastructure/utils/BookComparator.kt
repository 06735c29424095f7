/*
 * Lets DiffUtil diff Book lists: two books are the same item when their ids match, and unchanged
 * when equals holds.
 */
package com.zenvivex.mirelia.infrastructure.utils

import androidx.recyclerview.widget.DiffUtil

import com.zenvivex.mirelia.infrastructure.models.Book

object BookComparator : DiffUtil.ItemCallback<Book>() {
    override fun areItemsTheSame(oldItem: Book, newItem: Book) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Book, newItem: Book) = oldItem == newItem
}
