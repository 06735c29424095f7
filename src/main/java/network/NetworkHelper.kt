package network

/** The connectivity monitor under the name some files import it by. */
typealias NetworkHelper = NetworkMonitor
