/*
 * Reads the current book's saved page, stored under key page_ plus the book id.
 */
package com.zenvivex.mirelia.ui.reader

class ReaderPageKeyLoader(
    private val activity: ReaderActivity,
) {
    suspend operator fun invoke(): Int =
        activity.readerProgressStorage.read("page_${activity.book.id}")
}
