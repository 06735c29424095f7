/*
 * Computes a retry delay that grows geometrically with the failure count, is capped at
 * maxDelayMillis, and adds jitter below the jitter bound.
 */
package backoff

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.pow

class BackoffPolicy(
  val initialDelayMillis: Long,
  val multiplier: Double = DEFAULT_MULTIPLIER,
  val maxDelayMillis: Long = DEFAULT_MAX_DELAY_MILLIS,
  val jitterSource: JitterSource = JitterSource(0)
) {

  fun computeDelay(failureCount: Int): Long {
    if (failureCount == 0) {
      return initialDelayMillis
    }
    // For example, a 1000 ms initial delay, multiplier 1.2 and two failures give 1440 ms before
    // jitter; zero failures returns the initial delay without jitter.
    val base = initialDelayMillis * multiplier.pow(failureCount)
    val backoff = min(base.toLong(), maxDelayMillis) +
      abs(jitterSource.random.nextLong()) % jitterSource.bound
    return backoff
  }

  companion object {
    private const val DEFAULT_MULTIPLIER = 1.2
    private const val DEFAULT_MAX_DELAY_MILLIS = 1000L * 60 * 3
  }
}
