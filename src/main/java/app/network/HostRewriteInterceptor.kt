package app.network

import app.misc.DefaultLabelsProvider
import okhttp3.Interceptor
import okhttp3.Response

class HostRewriteInterceptor(private val hostConfig: DefaultLabelsProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val originalHost = originalRequest.url.host
        // Hosts not in the list pass through unchanged.
        if (!hostConfig.hosts.contains(originalHost)) return chain.proceed(originalRequest)

        // Every listed host is rewritten to the entry at index count, which must lie within hosts.
        val newHost = hostConfig.hosts[hostConfig.count]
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
