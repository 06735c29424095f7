/*
 * Loads the current book's reading progress as a fraction.
 */
package com.zenvivex.mirelia.ui.reader

class ReaderProgressLoader(
    private val activity: ReaderActivity,
) {
    /**
     * The stored integer under progress_ plus the book id is divided by one million, so 250000
     * gives 0.25.
     */
    suspend operator fun invoke(): Double =
        activity.readerProgressStorage.read("progress_${activity.book.id}").toDouble() / 1000000.0
}
