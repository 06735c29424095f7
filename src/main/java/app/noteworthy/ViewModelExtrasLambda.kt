package app.noteworthy

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.p1_2
import app.extras.Extras

class ViewModelExtrasLambda(val lazy: Lazy<p1_2>) : Function0<Any> {
    /**
     * Falls back to EmptyExtras when the lazy value lacks a default factory.
     */
    override operator fun invoke(): Any = (lazy.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: Extras.EmptyExtras
}
