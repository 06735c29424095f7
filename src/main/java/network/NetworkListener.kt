package network

/**
 * Told by [NetworkMonitor] when internet connectivity is gained or lost.
 */
interface NetworkListener {
    fun onConnectivityChanged(connected: Boolean)
}
