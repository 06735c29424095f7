/*
 * Wraps a Retrofit call so that an asynchronous enqueue goes through RetryingCallback. The execute
 * method and all other members pass straight to the wrapped call, with no retry.
 */
package app.misc

import app.billing.Logger2
import network.NetworkMonitor
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RetryingCall(
    val callAdapter: RetryCallAdapter,
    @JvmField val delegated: Call<Any>, val networkHelper: NetworkMonitor, val hostsManager: HostsManager
) : Call<Any> {

    override fun request(): Request {
        return delegated.request()
    }

    override fun isCanceled(): Boolean {
        return delegated.isCanceled
    }

    override fun cancel() {
        delegated.cancel()
    }

    /**
     * The clone keeps the same adapter, so it shares the retry counter and the host-switch flag.
     */
    override fun clone(): Call<Any> {
        return RetryingCall(callAdapter, delegated.clone(), networkHelper, hostsManager)
    }

    override fun enqueue(callback: Callback<Any>) {
        delegated.enqueue(RetryingCallback(callback, this, callAdapter))
    }

    override fun execute(): Response<Any> {
        return delegated.execute()
    }

    override fun isExecuted(): Boolean {
        return delegated.isExecuted
    }

    override fun timeout(): Timeout {
        return delegated.timeout()
    }

    companion object {
        /**
         * The delay comes from the adapter's current retry counter. RetryingCallback increments
         * the counter before calling this, so the first retry asks for computeDelay(1), while
         * after a host switch the counter has been reset and gives computeDelay(0).
         */
        fun retryDelay(call: RetryingCall): Long {
            val retry =
                call.callAdapter.backoff.computeDelay(
                    call.callAdapter.retryCount.get()
                )
            Logger2.logInfo(call,
                "Retry delay is $retry"
            )
            return retry
        }
    }
}
