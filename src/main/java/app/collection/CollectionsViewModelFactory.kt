/*
 * Builds a CollectionsViewModel for one collection id. It takes the API and coroutine context from
 * the singleton component reached through the injected provider holder.
 */
package app.collection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.injection.ProviderHolderY
import app.network.ApiServiceFactory
import com.zenvivex.mirelia.infrastructure.api.ApiInterface

class CollectionsViewModelFactory(private val assistedFactory: ProviderHolderY, private val collectionId: Int) : ViewModelProvider.Factory {
    /**
     * Ignores modelClass and casts unchecked, so it must only be requested for
     * CollectionsViewModel.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val factory = assistedFactory.switchProvider.singletonComponent
        return CollectionsViewModel(
            collectionId,
            factory.apiInterfaceProvider.get() as ApiInterface,
            ApiServiceFactory.provideCoroutineContext(factory.lifecycleModule)
        ) as T
    }
}
