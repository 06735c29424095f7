/*
 * Builds one of three view models, chosen by which public constructor was used. Each constructor
 * stores a kind (0, 1 or 2) next to its holder, and create casts the holder back to the matching
 * type. Kinds 0 and 1 build ContentPagerViewModel and PagingViewModel, passing them the API and a
 * coroutine context from the singleton component. Kind 2 builds CollectionViewModel and assigns
 * the API to it afterwards. modelClass is never consulted, so the caller must request the class
 * that matches the constructor it used.
 */
package app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.billing.ContentType
import app.collection.CollectionViewModel
import app.injection.ProviderHolderW
import app.injection.ProviderHolderX
import app.injection.ProviderHolderZ
import app.network.ApiServiceFactory
import com.zenvivex.mirelia.infrastructure.api.ApiInterface

/**
 * Private, so modelKind can only be set together with a holder of the matching type.
 */
class CatalogViewModelFactory private constructor(
    private val modelKind: Int,
    private val assistedFactory: Any,
    private val sourceId: Int,
    private val productType: ContentType,
) : ViewModelProvider.Factory {
    constructor(assistedFactory: ProviderHolderW, sourceId: Int, productType: ContentType) :
        this(0, assistedFactory, sourceId, productType)

    constructor(assistedFactory: ProviderHolderX, sourceId: Int, productType: ContentType) :
        this(1, assistedFactory, sourceId, productType)

    constructor(assistedFactory: ProviderHolderZ, sourceId: Int, productType: ContentType) :
        this(2, assistedFactory, sourceId, productType)

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The else branch covers kind 2.
        return when (modelKind) {
            0 -> {
                val appComponent = (assistedFactory as ProviderHolderW).switchProvider.singletonComponent
                val productApi = appComponent.apiInterfaceProvider.get() as ApiInterface
                val coroutineContext = ApiServiceFactory.provideCoroutineContext(appComponent.lifecycleModule)
                ContentPagerViewModel(sourceId, productType, productApi, coroutineContext) as T
            }

            1 -> {
                val appComponent = (assistedFactory as ProviderHolderX).switchProvider.singletonComponent
                val productApi = appComponent.apiInterfaceProvider.get() as ApiInterface
                val coroutineContext = ApiServiceFactory.provideCoroutineContext(appComponent.lifecycleModule)
                PagingViewModel(sourceId, productType, productApi, coroutineContext) as T
            }

            else -> {
                val factory = (assistedFactory as ProviderHolderZ).switchProvider.singletonComponent
                CollectionViewModel(
                    sourceId,
                    productType,
                ).apply {
                    // Set after construction through the provider property, not passed to the
                    // constructor as in the other two branches.
                    provider = factory.apiInterfaceProvider.get() as ApiInterface
                } as T
            }
        }
    }
}
