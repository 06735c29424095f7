/*
 * Sorts books by their mapped Long value, largest first; books missing from the map come last.
 */
package com.zenvivex.mirelia.infrastructure.player

import com.zenvivex.mirelia.infrastructure.models.Book

class BookOrderComparator(private val map: Map<Int, Long>) : Comparator<Book> {
    override fun compare(a: Book, b: Book) =
        compareValues(map[b.id], map[a.id])
}
