package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Handler
import android.os.Looper
import app.runnables.TaskDispatcher
import tasks.StatusTask

class NetworkMonitor(
    @JvmField val context: Context,
) : ConnectivityManager.NetworkCallback() {

    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val listeners = linkedSetOf<NetworkListener>()
    var connected: Boolean = false
    val handler = Handler(Looper.getMainLooper())

    init {
        val request = NetworkRequest.Builder().apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            addTransportType(NetworkCapabilities.TRANSPORT_VPN)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                addTransportType(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                addTransportType(NetworkCapabilities.TRANSPORT_LOWPAN)
            }
        }.build()

        connectivityManager.registerNetworkCallback(request, this)
        // connected starts false and listeners are not notified, so this first check only seeds
        // the state and posts nothing.
        connected = refreshConnectivity(false)
    }

    fun refreshConnectivity(notifyListeners: Boolean): Boolean {
        // True if any network reports internet capability. Null capabilities count as no internet,
        // and an empty network list gives false.
        val anyConnected = connectivityManager.allNetworks.fold(false) { acc, network ->
            val capabilities = connectivityManager.getNetworkCapabilities(network)
            acc or (capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true)
        }
        // Only a drop from connected to disconnected posts a false status here. The calling
        // callback reports the new value itself.
        if (connected && !anyConnected) {
            handler.post(StatusTask(5, this, false))
        }
        connected = anyConnected
        // Posted on every disconnected check that asks for notification, even if the state was
        // already disconnected.
        if (!connected && notifyListeners) {
            Handler(Looper.getMainLooper()).post(TaskDispatcher(17, this))
        }
        return connected
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, capabilities)
        // The recomputed state is posted to the main looper and is not acted on in the callback
        // itself.
        handler.post(StatusTask(5, this, refreshConnectivity(false)))
    }

    override fun onLosing(network: Network, maxMsToLive: Int) {
        super.onLosing(network, maxMsToLive)
        handler.post(StatusTask(5, this, refreshConnectivity(false)))
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        handler.post(StatusTask(5, this, refreshConnectivity(false)))
    }

    override fun onUnavailable() {
        super.onUnavailable()
        handler.post(StatusTask(5, this, refreshConnectivity(false)))
    }
}
