/*
 * Supplies view-model creation extras from a lazily resolved owner.
 */
package app.mybooks

import androidx.lifecycle.HasDefaultViewModelProviderFactory as l_2
import androidx.lifecycle.ViewModelStoreOwner as p1_2
import androidx.lifecycle.viewmodel.CreationExtras as Extras

internal class ViewModelExtrasLambda(private val owner: Lazy<p1_2>) : () -> Extras {
    override operator fun invoke(): Extras {
        val delegate = owner.value
        // Reading owner.value forces the lazy owner. An owner without a default factory gets
        // CreationExtras.Empty.
        val hasExtras = if (delegate !is l_2) null else delegate
        if (hasExtras != null) {
            return hasExtras.defaultViewModelCreationExtras
        } else {
            return Extras.Empty
        }
    }
}
