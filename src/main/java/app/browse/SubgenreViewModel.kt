/*
 * Loads the genre list for a product type once, when the view model is created, and replays the
 * last list through itemsFlow to any later collector. A null response emits an empty list, while a
 * failed call emits nothing. onCleared cancels the supplied context if it is still active.
 */
package app.browse

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.billing.ContentType
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Genre
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class SubgenreViewModel(val productType: ContentType,
                        val apiInterface: ApiInterface,
                        val coroutineContext: CoroutineContext) : ViewModel() {
    private val itemsChannel = MutableSharedFlow<List<Genre>>(replay = 1)
    val itemsFlow = itemsChannel.asSharedFlow()

    init {
        viewModelScope.launch(coroutineContext) {
            fetchBooks()
        }
    }

    suspend fun fetchBooks() {
        apiInterface.getGenres(productType.toString(), 0, 100).onSuccess { response ->
            itemsChannel.emit(response?.getGenres() ?: emptyList())
        }
    }

    override fun onCleared() {
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
    }

    companion object
}
