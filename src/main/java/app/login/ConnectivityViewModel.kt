/*
 * Ties a purchase catalog to network state. On creation it starts collecting the catalog's public
 * updates through a PlaybackFlowCollector bound to this view model, and registers itself with the
 * network monitor. On each reconnect it checks the filtered list for type and calls fetchSales
 * only when that list is empty. onCleared undoes the registration and cancels the injected
 * context's Job.
 */
package app.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType
import app.catalog.PurchaseCatalog
import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import network.NetworkListener
import network.NetworkMonitor
import app.playback.PlaybackFlowCollector
import kotlin.coroutines.CoroutineContext

/**
 * Collects the requests of [dataSource] and, when the network comes back while
 * nothing is loaded for [type], loads it again.
 */
class ConnectivityViewModel(val type: ContentType,
                            val networkHelper: NetworkMonitor,
                            val dataSource: PurchaseCatalog,
                            val coroutineContext: CoroutineContext) :
    ViewModel(), NetworkListener {

    /**
     * With a replay of one, a collector that subscribes late still gets the latest list, or null.
     */
    val events = MutableSharedFlow<List<Book>?>(replay = 1)
    val eventFlow: SharedFlow<List<Book>?> = events.asSharedFlow()

    override fun onConnectivityChanged(connected: Boolean) {
        if (connected) {
            viewModelScope.launch(coroutineContext) {
                val products = dataSource.getFiltered(type)
                if (products.isEmpty()) {
                    dataSource.fetchSales(type)
                }
            }
        }
    }

    init {
        viewModelScope.launch(coroutineContext) {
            dataSource.publicUpdates.collect(PlaybackFlowCollector(21, this@ConnectivityViewModel))
        }
        networkHelper.listeners.add(this)
    }

    override fun onCleared() {
        networkHelper.listeners.remove(this)
        // Coroutines launched with a context that carries a Job get that Job as parent instead of
        // viewModelScope's, so clearing viewModelScope alone would not stop them; a context
        // without a Job skips this.
        val job = coroutineContext[Job]
        if (job != null && job.isActive) {
            job.cancel()
        }
    }
}
