package app.collection

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

/** Hands the view model's pages to the fragment's adapter; odd kinds only while started. */
class CollectionsInitBlock(private val fragment: CollectionsFragment, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind % 2 == 1) {
            fragment.repeatOnLifecycle(Lifecycle.State.STARTED) { collectPages() }
        } else {
            collectPages()
        }
    }

    private suspend fun collectPages() {
        fragment.viewModel.pagingFlow.collect { fragment.collectionsAdapter.submitData(it) }
    }
}
