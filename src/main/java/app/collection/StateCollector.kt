/*
 * Runs one of the fragment's collectors chosen by variant. Variant 0 collects collections and
 * variant 2 collects books, each into a ResultCollector. The other variants wrap those in
 * repeatOnLifecycle, so collection stops below RESUMED and starts again on each resume.
 */
package app.collection

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

// Odd variants restart the matching even variant each time the fragment is resumed.
private class StateCollector(private val owner: CollectionFragment, private val variant: Int) {
    /**
     * Suspends for as long as the collection runs, since SharedFlow collection never completes by
     * itself.
     */
    suspend fun collect() {
        when (variant) {
            0 -> owner.viewModel.collections.collect(ResultCollector(owner, 0))
            1 -> owner.repeatOnLifecycle(Lifecycle.State.RESUMED) { StateCollector(owner, 0).collect() }
            2 -> owner.viewModel.books.collect(ResultCollector(owner, 1))
            else -> owner.repeatOnLifecycle(Lifecycle.State.RESUMED) { StateCollector(owner, 2).collect() }
        }
    }

}
