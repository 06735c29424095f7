/*
 * Collects the fragment's view model flows by switchId. Id 0 sends pages to MyBooksCollector, and
 * id 2 sends events to the placeholder adapter's recommendations. Id 1 runs id 0 inside
 * repeatOnLifecycle(RESUMED), and any other id runs id 2 the same way, so each restarts on every
 * resume.
 */
package app.mybooks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import app.playback.PlaybackFlowCollector

class ViewModelCollector(
    private val fragment: ProductListFragment,
    private val switchId: Int,
) {
    suspend fun run() {
        when (switchId) {
            0 -> {
                fragment.viewModel.pages.collect(MyBooksCollector(fragment))
            }
            1 -> {
                fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    ViewModelCollector(fragment, 0).run()
                }
            }
            2 -> {
                fragment.viewModel.events.collect { fragment.placeholderAdapter.setRecommendations(it) }
            }
            else -> {
                fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    ViewModelCollector(fragment, 2).run()
                }
            }
        }
    }
}
