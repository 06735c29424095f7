package tasks

import network.NetworkMonitor

/**
 * Posted by [NetworkMonitor] (kind 5): tells each registered listener the connectivity state.
 * The listeners are copied first, so a listener may unregister itself while being told.
 */
class StatusTask(
    private val kind: Int,
    private val monitor: NetworkMonitor,
    private val connected: Boolean,
) : Runnable {
    override fun run() {
        when (kind) {
            5 -> monitor.listeners.toList().forEach { it.onConnectivityChanged(connected) }
        }
    }
}
