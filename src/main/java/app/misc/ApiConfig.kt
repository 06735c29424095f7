package app.misc

import app.injection.ApiHosts
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The API hosts (the base URL is built from the first one) and the one setting that points the app
 * at another server: the system property "mirelia.api.base", e.g. "http://127.0.0.1:8080/". When
 * it is set, every host the code names (the API hosts, the login-challenge, telemetry, reader-bundle
 * and status hosts) is sent there instead, scheme and port included. Unset, the code's hosts stay.
 */
object ApiConfig {
    @JvmField
    val API_ENDPOINTS: Array<String> = ApiHosts.HOSTS

    /** Hosts that the code names in absolute URLs, outside the API host list. */
    @JvmField
    val SERVICE_HOSTS = arrayOf(
        "service.example", "api.service.example", "telemetry.api.service.example",
        "cdru.service.example", "status.service.example", "cdn.reader.example",
    )

    const val BASE_PROPERTY = "mirelia.api.base"

    /** The replacement server's base, or null when the code's hosts are used. */
    val base: HttpUrl?
        get() = System.getProperty(BASE_PROPERTY)?.toHttpUrlOrNull()

    /** The url sent to the configured base when its host is one the code names; else url itself. */
    fun rewrite(url: HttpUrl): HttpUrl {
        val base = base ?: return url
        if (url.host !in API_ENDPOINTS && url.host !in SERVICE_HOSTS) return url
        return url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build()
    }

    /** The string form of [rewrite], for code that opens URLs itself. */
    @JvmStatic
    fun rewrite(url: String): String = url.toHttpUrlOrNull()?.let { rewrite(it).toString() } ?: url
}
