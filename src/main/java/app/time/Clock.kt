package app.time

/**
 * The time source the app reads, in wall-clock milliseconds.
 */
interface Clock {
    fun currentTimeMillis(): Long

    fun currentTimeSeconds(): Long = currentTimeMillis() / 1000

    fun getCurrentTimeMillis(): Long = currentTimeMillis()

    fun now(): Long = currentTimeMillis()
}
