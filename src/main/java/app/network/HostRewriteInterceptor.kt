package app.network

import app.misc.ApiConfig
import app.misc.HostsManager
import okhttp3.Interceptor
import okhttp3.Response

class HostRewriteInterceptor(private val hostConfig: HostsManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalHost = originalRequest.url.host
        // With the API base setting, every host the code names goes to that server instead.
        if (ApiConfig.base != null) {
            return chain.proceed(originalRequest.newBuilder().url(ApiConfig.rewrite(originalRequest.url)).build())
        }
        // Hosts not in the list pass through unchanged.
        if (!hostConfig.hosts.contains(originalHost)) return chain.proceed(originalRequest)

        // Every listed host is rewritten to the current entry, which RetryingCallback moves on.
        val newHost = hostConfig.hosts[hostConfig.pointer]
        val newUrl = originalRequest.url
                .newBuilder()
                .host(newHost)
                .build()
        val newRequest = originalRequest.newBuilder()
                .url(newUrl)
                .build()
        return chain.proceed(newRequest)
    }
}
