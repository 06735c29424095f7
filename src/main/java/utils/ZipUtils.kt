package utils

import java.util.concurrent.Executors

/**
 * Runs small jobs off the calling thread, one after another.
 */
object ZipUtils {
    private val executor = Executors.newSingleThreadExecutor()

    fun runAsync(block: () -> Unit) {
        executor.execute(block)
    }
}
