package app.viewmodel

import androidx.collection.SparseArrayCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import java.lang.AutoCloseable as ResourceCloseable

/**
 * A collection of resources that are kept for a specific duration of the UI's lifecycle.
 */
open class ResourceViewModel : ViewModel() {

    @JvmField
    val disposables = SparseArrayCompat<ResourceCloseable>()

    @JvmField
    var cleared: Boolean = false

    // Closes every held resource, then empties the collection.
    public final override fun onCleared() = disposables.run {
        for (index in 0 until size()) {
            valueAt(index).close()
        }
        // Clearing only after every close keeps a second call from closing the same resources
        // again.
        clear()
    }

    companion object {

        @JvmField
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ResourceViewModel() as T
        }
    }
}
