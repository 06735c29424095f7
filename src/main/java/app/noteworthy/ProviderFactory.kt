package app.noteworthy

import app.ui.author.AssistedViewModelFactory
import app.collections.HomeAdapter

/** Kind 0 builds the fragment's adapter, any other kind its view model factory. */
class ProviderFactory(val owner: NoteworthyFragment, val kind: Int) : Function0<Any> {
    /**
     * Kind 0 gives the HomeAdapter and any other kind the view model factory; both read the
     * owner's current contentType.
     */
    override fun invoke(): Any {
        var result: Any
        when (kind) {
            0 -> {
                result = HomeAdapter(owner.router, owner.contentType, owner.booksManager, owner.appContext)
            }
            else -> {
                result = AssistedViewModelFactory(owner.viewModelFactory, owner.contentType)
            }
        }
        return result
    }
}
