/*
 * Turns every outcome of an enqueued call into a successful Response carrying a Result. Failures
 * go through handleFailure, which either schedules a delayed retry of a clone of the original call
 * with this same callback, switches to the next host, or delivers Result.failure. The retry count
 * and host-switch flag live on the shared adapter, so they persist across retries.
 */
package app.misc

import app.billing.Logger2
import app.misc.RetryCallAdapter.Companion.MAX_RETRY_COUNT
import com.zenvivex.mirelia.infrastructure.api.BadRequestException
import com.zenvivex.mirelia.infrastructure.api.EmptyBodyException
import com.zenvivex.mirelia.infrastructure.api.NotAuthorizedException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class RetryingCallback(
    private val delegate: Callback<Any>, private val retryCall: RetryingCall,
    private val callAdapter: RetryCallAdapter
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.isSuccessful) {
            // A successful response may carry a null body, as in a 204 reply.
            val body: Any? = response.body()
            // The caller always sees success at the Retrofit level; whether the call succeeded or
            // failed is carried in the Result.
            delegate.onResponse(retryCall, Response.success(Result.success(body)))
        } else {
            handleFailure(call, HttpException(response))
        }
    }

    override fun onFailure(call: Call<Any>, error: Throwable) {
        handleFailure(call, error)
    }

    private fun handleFailure(call: Call<Any>, error: Throwable) {
        // return@run leaves only this block and falls through to the host check below, which is
        // reached for POST, 404, not-authorized and depleted retries alike. The plain return after
        // scheduling leaves the whole method.
        run {
            if (call.request().method == "POST") {
                // POST requests are never retried.
                return@run
            }

            val code =
                if ((error is HttpException)) error.code() else null
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return@run
            }

            if (error is NotAuthorizedException) {
                Logger2.logInfo(retryCall, "Not authorized, no retrying")
                return@run
            }

            val networkHelper = retryCall.networkHelper
            val retryCallAdapter = retryCall.callAdapter

            // For example, with connectivity and a counter of 2, a retry is scheduled and the
            // counter becomes 3; the next failure sees 3 and stops here.
            if (!networkHelper.refreshConnectivity(false)
                || retryCallAdapter.retryCount.get() >= MAX_RETRY_COUNT
            ) {
                // A bad request or an empty body only adds a log line; the outcome is the same as
                // for any other error at this point.
                if (error is BadRequestException) {
                    Logger2.logInfo(retryCall, "Bad request, no retrying")
                } else if (error is EmptyBodyException) {
                    Logger2.logInfo(retryCall, "Empty body, no retrying")
                }

                Logger2.logInfo(retryCall, "Retries depleted, no retrying")
                return@run
            }

            Logger2.logInfo(retryCall, "Network available, retrying")
            callAdapter.retryCount.getAndIncrement()
            val delay = RetryingCall.retryDelay(retryCall)
            // A Retrofit call runs only once, so each retry enqueues a fresh clone of the original
            // call on the adapter's scheduler thread.
            callAdapter.scheduler.schedule(
                Runnable { retryCall.delegated.clone().enqueue(this@RetryingCallback) },
                delay,
                TimeUnit.MILLISECONDS
            )
            return
        }

        if (tryToSwitchHost(retryCall.callAdapter, retryCall.hostsManager)) {
            return
        }

        delegate.onResponse(retryCall, Response.success<Any>(Result.failure<Any>(error)))
    }

    /**
     * Checks whether the current host is reachable and, if not and retries are exhausted,
     * moves to the next host and schedules a retry. Returns true if a retry was scheduled.
     */
    private fun tryToSwitchHost(retryCallAdapter2: RetryCallAdapter, manager: HostsManager): Boolean {
        if (retryCall.networkHelper.refreshConnectivity(false)) {
            // Probes the current host with a TCP connect to port 443 within 1000 ms. If the host
            // is reachable, this returns false and the failure is delivered.
            val host = manager.hosts[manager.pointer]
            try {
                Socket().use { socket ->
                    socket.connect(InetSocketAddress(InetAddress.getByName(host), 443), 1000)
                }
                return false
            } catch (e: IOException) {
                Logger2.logWarning(manager, "Host $host is not available. ${e.message}")
            }

            // A switch needs an unreachable host, exhausted retries and no earlier switch on this
            // adapter; while hostSwitched stays true, no further switch happens.
            if (retryCallAdapter2.hostSwitched || retryCallAdapter2.retryCount.get() < MAX_RETRY_COUNT
            ) return false

            retryCallAdapter2.retryCount.set(0)
            synchronized(manager) {
                // The pointer wraps around: with three hosts, pointer 2 becomes 3, which resets to
                // 0.
                if (++manager.pointer >= manager.hosts.size) {
                    manager.pointer = 0
                }
            }
            callAdapter.hostSwitched = true

            val delay = RetryingCall.retryDelay(retryCall)
            callAdapter.scheduler.schedule(
                Runnable { retryCall.delegated.clone().enqueue(this@RetryingCallback) },
                delay,
                TimeUnit.MILLISECONDS
            )
            return true
        }
        return false
    }
}
