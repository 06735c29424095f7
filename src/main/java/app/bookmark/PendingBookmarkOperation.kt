package app.bookmark

import com.zenvivex.mirelia.infrastructure.models.Bookmark

/**
 * Represents a pending bookmark operation
 * @param bookId The book ID the bookmark belongs to
 * @param bookmark The bookmark data
 * @param operationType The type of operation to perform
 * @param retryCount Number of retry attempts made
 */
data class PendingBookmarkOperation(
    val bookId: Int,
    val bookmark: Bookmark,
    val operationType: OperationType,
    var retryCount: Int = 0
) {
    /**
     * Returns a copy with the given operation type
     */
    fun withOperationType(operationType: OperationType): PendingBookmarkOperation {
        // Keeps bookId, bookmark and the current retryCount. The copy shares the same Bookmark
        // instance. retryCount counts in equals and hashCode.
        return copy(operationType = operationType)
    }
}
