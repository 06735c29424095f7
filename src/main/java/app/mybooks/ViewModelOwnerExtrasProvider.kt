/*
 * Reads the lazy owner on each call and gives its default ViewModel creation extras, or
 * CreationExtras.Empty if the owner has no default factory.
 */
package app.mybooks

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelOwnerExtrasProvider(
    private val owner: Lazy<ViewModelStoreOwner>,
) {
    operator fun invoke(): CreationExtras = (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
}
