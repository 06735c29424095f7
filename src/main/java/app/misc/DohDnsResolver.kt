/*
 * Resolves host names through the system DNS first and, when that yields nothing, through a fixed
 * list of DNS-over-HTTPS resolvers tried one at a time. The list is built once in the constructor
 * and afterwards only read by lookup. Bootstrap addresses are resolved while the list is built, so
 * a failure there throws from the constructor.
 */
package app.misc

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

class DohDnsResolver(
    client: OkHttpClient,
) : Dns {

    /**
     * Order matters: lookup tries the entries in insertion order and stops at the first non-empty
     * answer.
     */
    private val resolvers = ArrayList<DnsOverHttps>()

    init {
        resolvers.add(
            DnsOverHttps.Builder().client(client)
                .url("https://dns.google/dns-query".toHttpUrl())
                .bootstrapDnsHosts(
                    listOf(
                        BootstrapResolver.resolveHost("8.8.4.4"),
                        BootstrapResolver.resolveHost("8.8.8.8")
                    )
                )
                .build()
        )

        // This entry uses the same endpoint as the first one but sends queries as HTTP POST,
        // giving a second attempt when the GET form returns nothing.
        resolvers.add(
            DnsOverHttps.Builder().client(client)
                .url("https://dns.google/dns-query".toHttpUrl())
                .bootstrapDnsHosts(
                    listOf(
                        BootstrapResolver.resolveHost("8.8.4.4"),
                        BootstrapResolver.resolveHost("8.8.8.8")
                    )
                )
                .post(true)
                .build()
        )

        // includeIPv6(false) limits the answers to IPv4 addresses.
        resolvers.add(
            DnsOverHttps.Builder().client(client)
                .url("https://1.1.1.1/dns-query".toHttpUrl())
                .bootstrapDnsHosts(
                    listOf(
                        BootstrapResolver.resolveHost("1.1.1.1"),
                        BootstrapResolver.resolveHost("1.0.0.1")
                    )
                )
                .includeIPv6(false)
                .build()
        )

        // This entry uses the same endpoint with no bootstrap list, so reaching it does not depend
        // on the fixed addresses.
        resolvers.add(
            DnsOverHttps.Builder().client(client)
                .url("https://1.1.1.1/dns-query".toHttpUrl())
                .includeIPv6(false)
                .build()
        )

        resolvers.add(
            DnsOverHttps.Builder().client(client)
                .url("https://cloudflare-dns.com/dns-query".toHttpUrl())
                .bootstrapDnsHosts(
                    listOf(
                        BootstrapResolver.resolveHost("1.1.1.1"),
                        BootstrapResolver.resolveHost("1.0.0.1")
                    )
                )
                .includeIPv6(false)
                .post(true)
                .build()
        )
    }

    /**
     * Only UnknownHostException is turned into an empty result. Any other exception from a
     * resolver leaves this method. If every source comes back empty, the empty list is returned.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        var result: List<InetAddress>
        try {
            result = Dns.SYSTEM.lookup(hostname)
        } catch (e: UnknownHostException) {
            result = emptyList()
        }
        if (result.isEmpty()) {
            // Fall back to the DNS-over-HTTPS resolvers in order until one returns addresses.
            val iterator = resolvers.iterator()
            while (result.isEmpty() && iterator.hasNext()) {
                result = try {
                    iterator.next().lookup(hostname)
                } catch (e: UnknownHostException) {
                    emptyList()
                }
            }
        }
        return result
    }
}
