package app.progress

/**
 * One row of ReadingProgressStore: the seconds of progress not yet sent for a book, and whether the
 * book was played from a download.
 */
data class ProgressRecord(
    val bookId: Long,
    val progress: Long,
    val downloaded: Boolean,
)
