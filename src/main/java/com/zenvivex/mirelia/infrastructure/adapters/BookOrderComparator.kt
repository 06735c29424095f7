/*
 * Sorts books so the most recently viewed comes first by swapping the arguments to compareValues;
 * books missing from the map sort last.
 */
package com.zenvivex.mirelia.infrastructure.adapters

import com.zenvivex.mirelia.infrastructure.models.Book

// Orders books by descending last-viewed value.
class BookOrderComparator(private val lastViewed: Map<Long, Long>) : Comparator<Book> {
    override fun compare(o1: Book, o2: Book): Int {
        return compareValues(lastViewed[o2.id()], lastViewed[o1.id()])
    }
}
