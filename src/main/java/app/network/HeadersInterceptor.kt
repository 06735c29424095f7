/*
 * Rewrites every outgoing OkHttp request before it is sent. It adds fixed client headers and any
 * stored tokens, and chooses a Cache-Control policy from the method, the path and the
 * connectivity. It also reads per-request timeouts from private headers. Those headers are then
 * stripped, and the request goes on under the resulting timeouts.
 */
package app.network

import androidx.datastore.preferences.core.stringPreferencesKey
import app.billing.SubscriptionUtils
import app.billing.PreferenceStore
import network.NetworkMonitor
import okhttp3.Interceptor
import okhttp3.Response
import java.util.concurrent.TimeUnit

/**
 * Adds / modifies headers required for properly handling requests
 */
class HeadersInterceptor(
        private val statusChecker: IncidentStatusChecker,
        private val preferences: PreferenceStore,
        private val networkMonitor: NetworkMonitor,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val newRequestBuilder = originalRequest.newBuilder()
        newRequestBuilder.addHeader(
                "X-CLIENT-IDENTIFIER", "sample_unlim_android"
        )
        // The token header is added only when SubscriptionUtils.token is non-null. Without it, the
        // request simply carries no such header.
        val token = SubscriptionUtils.token
        if (token != null) newRequestBuilder.addHeader("X-APPSFLYER-UID", token)
        newRequestBuilder.addHeader("User-Agent", SubscriptionUtils.userAgent)
        newRequestBuilder.addHeader(
                "X-FEATURES",
                "F_SHARD,FREE_BOOKS,V2_CATALOG,JWT_AUTH,SUB_ONEDAY,SHOW_UNPUBLISHED,-DESC_AGE"
        )
        // The access and ad tokens are read from preferences on every request, so a newly stored
        // value applies to the next call.
        val jwtToken = preferences.getAccessToken()
        if (jwtToken != null) {
            newRequestBuilder.addHeader("X-AUTH-TOKEN", jwtToken)
        }
        val adToken = preferences.readValue(stringPreferencesKey("pref_v2")) as String?
        if (adToken != null) {
            newRequestBuilder.addHeader("X-AD-TOKEN", adToken)
        }

        // Only GET requests whose path contains none of the listed segments are cacheable. The
        // match is a substring test, so "/v2/sales/list" is excluded too. Every other request,
        // including every POST, gets no-cache.
        val urlPath = originalRequest.url.encodedPath
        if (originalRequest.method == "GET" && !urlPath.contains("/sync/") &&
                !urlPath.contains("/subscription/") && !urlPath.contains("/sales/") &&
                !urlPath.contains("/ad/")
        ) {
            // The offline max-stale value is 60*60*24*14 = 1209600 seconds. only-if-cached makes
            // OkHttp answer from its cache instead of trying the network.
            if (networkMonitor.refreshConnectivity(false)) {
                // if there is connection, set max-age for cache as one minute
                newRequestBuilder.addHeader(
                        "Cache-Control", "public, max-age=" + 60
                )
            } else {
                // if there is no connection, set max-stale for cache as 14 days
                newRequestBuilder.addHeader(
                        "Cache-Control",
                        "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 14
                )
            }
        } else {
            newRequestBuilder.addHeader("Cache-Control", "no-cache")
        }
        var connectTimeout: Int
        var readTimeout: Int
        var writeTimeout: Int
        // The timeout headers are in milliseconds. A missing or empty header means the default:
        // 5000 ms to connect and 60000 ms to read or write. For example, "15000" gives a 15-second
        // connect timeout.
        connectTimeout = originalRequest.header("CONNECT_TIMEOUT")
                .takeIf { !it.isNullOrEmpty() }
                ?.toInt()
                ?: 5000 // default timeout for connection phase
        readTimeout = originalRequest.header("READ_TIMEOUT")
                .takeIf { !it.isNullOrEmpty() }
                ?.toInt()
                ?: (60 * 1000)
        writeTimeout = originalRequest.header("WRITE_TIMEOUT")
                .takeIf { !it.isNullOrEmpty() }
                ?.toInt()
                ?: (60 * 1000)
        // The private timeout headers are removed so they never reach the server. Their values
        // were already read from originalRequest.
        newRequestBuilder.removeHeader("CONNECT_TIMEOUT")
        newRequestBuilder.removeHeader("READ_TIMEOUT")
        newRequestBuilder.removeHeader("WRITE_TIMEOUT")
        // The with*Timeout calls apply only to this chain call, so other requests keep their own
        // limits.
        return chain
                .withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .proceed(newRequestBuilder.build())
    }

}
