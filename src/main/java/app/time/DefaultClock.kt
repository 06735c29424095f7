package app.time

/**
 * The system clock; one shared instance.
 */
class DefaultClock private constructor() : Clock {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()

    companion object {
        @JvmField
        val instance = DefaultClock()
    }
}
