package app.bookmark

/**
 * What a queued bookmark operation does on the server.
 */
enum class OperationType {
    ADD,
    UPDATE,
    DELETE,
}
