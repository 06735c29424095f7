package app.injection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.mybooks.FavoritesFragment
import app.ui.author.AssistedViewModelFactory

/**
 * The favourites page's view-model factory (fragment-scoped): MyBooksViewModel for the page's
 * product type, with the favourites' paging source factory of this fragment component.
 */
class FavoritesViewModelFactory(private val component: FragmentComponentImpl) : ViewModelProvider.Factory {
    /** The holder AssistedViewModelFactory takes, as create uses it. */
    val assistedFactory get() = component.provideRecyclerViewAdapterProvider.get() as SubscriptionListFactory

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val fragment = component.fragment as FavoritesFragment
        val assistedFactory = component.provideRecyclerViewAdapterProvider.get() as SubscriptionListFactory
        return AssistedViewModelFactory(assistedFactory, fragment.productType).create(modelClass)
    }
}
