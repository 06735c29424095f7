/*
 * Feeds the fragment's paged book stream into its adapter. Id 0 collects pagingSource and submits
 * each PagingData. Any other id runs that same collection inside repeatOnLifecycle(RESUMED), so it
 * restarts on each resume and is cancelled when the fragment drops below resumed.
 */
package app.mybooks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class FragmentStateCollector(
    private val fragment: RecommendationsFragment,
    private val switchId: Int,
) {
    suspend fun run() {
        when (switchId) {
            0 -> {
                fragment.viewModel.pagingSource.value.collect {
                    fragment.adapterValue.submitData(it)
                }
            }
            else -> {
                fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    FragmentStateCollector(fragment, 0).run()
                }
            }
        }
    }
}
