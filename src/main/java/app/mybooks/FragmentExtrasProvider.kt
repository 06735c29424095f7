/*
 * Resolves the lazy owner on each call and returns its default ViewModel creation extras, or
 * CreationExtras.Empty when the owner supplies no default factory.
 */
package app.mybooks

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class FragmentExtrasProvider(
    private val owner: Lazy<ViewModelStoreOwner>,
) {
    operator fun invoke(): CreationExtras = (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
}
