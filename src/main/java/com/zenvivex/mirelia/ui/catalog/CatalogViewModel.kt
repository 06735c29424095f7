/*
 * Fetches the genre list for one product type from the API and publishes it through a shared flow.
 * Loading starts once from init and can be run again with loadGenres. Each call launches on the
 * injected dispatcher inside viewModelScope, so the work is cancelled when the model is cleared.
 * The nested Factory lets a ViewModelProvider build the model with the assisted type argument.
 */
package com.zenvivex.mirelia.ui.catalog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Genre
import com.zenvivex.mirelia.infrastructure.utils.ProductType
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import factories.CatalogViewModelFactory
import javax.inject.Named
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class CatalogViewModel @AssistedInject constructor(
    @Assisted private val type: ProductType,
    private val apiInterface: ApiInterface,
    @Named private val dispatcher: CoroutineDispatcher,
) : ViewModel() {

    /**
     * replay = 1 keeps the latest list, so a collector that subscribes after the emit still gets
     * it at once.
     */
    private val _genresFlow = MutableSharedFlow<List<Genre>>(replay = 1)
    val genresFlow: SharedFlow<List<Genre>> = _genresFlow.asSharedFlow()

    init {
        loadGenres()
    }

    fun loadGenres() {
        viewModelScope.launch(dispatcher) {
            val response = apiInterface.getGenres(type.toString(),0, genresPerPage)
            // If the call succeeds but the response carries no genres, nothing is emitted and
            // collectors keep the previous value.
            if (response.isSuccess) {
                response.getOrNull()?.genres?.let {
                    _genresFlow.emit(it)
                }
            }
            // On failure an empty list is emitted, so collectors see an empty catalog rather than
            // waiting with no value.
            if (response.exceptionOrNull() != null) {
                _genresFlow.emit(listOf()) //TODO add error state
            }
        }
    }

    class Factory(
        private val assistedFactory: CatalogViewModelFactory,
        private val type: ProductType,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked because the assisted factory always builds a CatalogViewModel,
            // whatever modelClass asks for.
            return assistedFactory.create(type) as T
        }
    }

    companion object {
        private const val genresPerPage = 100
    }
}
