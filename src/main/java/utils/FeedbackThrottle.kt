package utils

/**
 * When the last account-inconsistency feedback report was offered (epoch ms), so User offers at
 * most one every five minutes.
 */
object FeedbackThrottle {
    @JvmStatic
    var lastReportTime: Long = 0L
}
