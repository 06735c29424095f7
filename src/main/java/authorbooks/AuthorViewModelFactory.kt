/*
 * Creates AuthorBooksViewModel with the author and product type, then sets its data source factory
 * from the fragment component held by the assisted factory. pagingFlow is lazy, so its Pager reads
 * that factory after this assignment.
 */
package authorbooks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.billing.ContentType as ProductType
import app.injection.AuthorViewModelAssistedFactory
import app.injection.FragmentComponentImpl
import com.zenvivex.mirelia.infrastructure.models.Author

class AuthorViewModelFactory constructor(
        private val assistedFactory: AuthorViewModelAssistedFactory,
        private val author: Author,
        private val type: ProductType) : ViewModelProvider.Factory {
    /**
     * modelClass is ignored, and every call returns a new AuthorBooksViewModel cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The data source factory comes from the component held by the assisted factory
        val component = assistedFactory.component.fragmentComponent as FragmentComponentImpl
        val viewModel = AuthorBooksViewModel(author, type)
        viewModel.authorBooksDataSourceFactory = component.authorBooksDataSourceFactoryProvider.get()
        return viewModel as T
    }
}
