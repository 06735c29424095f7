/*
 * Produces a view model's CreationExtras on demand: the owner's default extras when it has a
 * default factory, otherwise CreationExtras.Empty.
 */
package app.noteworthy

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelExtrasLambda(val lazy: Lazy<ViewModelStoreOwner>) : Function0<Any> {
    override operator fun invoke(): Any = (lazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
