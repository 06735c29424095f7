/*
 * Turns a host name or address literal into an InetAddress, rethrowing a lookup failure as an
 * unchecked RuntimeException.
 */
package app.misc

import java.net.InetAddress
import java.net.UnknownHostException

object BootstrapResolver {

    fun resolveHost(hostname: String?): InetAddress {
        return try {
            InetAddress.getByName(hostname)!!
        } catch (e: UnknownHostException) {
            throw RuntimeException(e)
        }
    }

}
