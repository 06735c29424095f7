/*
 * Adapts each Retrofit call into a RetryingCall and holds the retry state those calls share: one
 * retry counter, one host-switch flag, one backoff policy and one scheduler thread for delayed
 * retries.
 */
package app.misc

import backoff.BackoffPolicy
import network.NetworkMonitor
import java.lang.reflect.Type
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicInteger
import retrofit2.Call
import retrofit2.CallAdapter

class RetryCallAdapter constructor(
    private val returnType: Type,
    val networkHelper: NetworkMonitor,
    private val hostsManager: HostsManager,
    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
) : CallAdapter<Any, Any> {

    public val backoff = BackoffPolicy(1000L)
    val retryCount = AtomicInteger(0)
    public var hostSwitched: Boolean = false

    /**
     * Returns the type inside Result, so the response body is converted to that type rather than
     * to Result.
     */
    override fun responseType(): Type? {
        return returnType
    }

    override fun adapt(call: Call<Any>): Any {
        return RetryingCall(this, call, networkHelper, hostsManager)
    }

    companion object {
        // Retries allowed before giving up or switching to another host.
        const val MAX_RETRY_COUNT = 3
    }

}
