package app.injection

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.billing.ContentType
import app.ui.author.AssistedViewModelFactory

/**
 * The recommendations page's view-model factory (fragment-scoped): PagedBooksViewModel with the
 * recommendations' paging source factory of this fragment component. The page starts on
 * audiobooks, as RecommendationsFragment does.
 */
class RecommendationsViewModelFactory(private val component: FragmentComponentImpl) : ViewModelProvider.Factory {
    /** The holder AssistedViewModelFactory takes for a page of another product type. */
    val assistedFactory get() = component.settingsListFactoryProvider.get() as SettingsListFactory

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val assistedFactory = component.settingsListFactoryProvider.get() as SettingsListFactory
        return AssistedViewModelFactory(assistedFactory, ContentType.AUDIOBOOKS).create(modelClass)
    }
}
