package app.stats

import android.view.View
import com.zenvivex.mirelia.ui.MainActivity
import network.NetworkListener

/**
 * Connectivity changes for two owners. Kind 0 (a StatsSender) flushes the stored stats once the
 * connection is back; kind 1 (MainActivity) shows the no-network warning while offline.
 */
class NetworkStateListener(private val kind: Int, private val target: Any) : NetworkListener {
    internal constructor(sender: StatsSender) : this(0, sender)

    override fun onConnectivityChanged(connected: Boolean) {
        when (kind) {
            0 -> if (connected) (target as StatsSender).scheduleFlush()
            else -> (target as MainActivity).binding?.noNetworkWarning?.visibility =
                if (connected) View.GONE else View.VISIBLE
        }
    }
}
