/*
 * Supplies creation extras from a lazily resolved owner: its default extras when it has a default
 * factory, otherwise CreationExtras.Empty. An owner that isn't a ViewModelStoreOwner fails the
 * cast.
 */
package app.browse

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.internal.Lambda

internal class ViewModelCreationExtras(private val owner: Lazy<*>) : Lambda<CreationExtras>(0), () -> CreationExtras {
    override fun invoke(): CreationExtras {
        val host = owner.value as ViewModelStoreOwner
        val baseExtras = (host as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        if (baseExtras == null) return CreationExtras.Empty
        return baseExtras
    }
}
