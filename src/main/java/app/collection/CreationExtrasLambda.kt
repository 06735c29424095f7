/*
 * Supplies CreationExtras on demand from a lazily resolved ViewModelStoreOwner. It falls back to
 * empty extras when the owner has no default factory.
 */
package app.collection

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasLambda(private val lazyValue: Lazy<*>) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The lazy value must hold a ViewModelStoreOwner, or this cast throws.
        val owner = lazyValue.value as ViewModelStoreOwner
        return if (owner is HasDefaultViewModelProviderFactory) {
            owner.defaultViewModelCreationExtras
        } else {
            CreationExtras.Empty
        }
    }
}
