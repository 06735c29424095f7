package backoff

import java.util.Random

/**
 * Where [BackoffPolicy] takes its jitter from: a delay gets up to [bound] - 1 ms added. A seed of
 * 0 means an unseeded generator, so clients that fail together do not retry in step.
 */
class JitterSource(seed: Long) {
    val random: Random = if (seed == 0L) Random() else Random(seed)
    val bound: Long = 1000L
}
