/*
 * Runs one of eighteen coroutine bodies, chosen by index, that feed a NoteworthyFragment from
 * flows on its adapter and its view model. Each body passes items to a NoteworthyCollector tagged
 * with a collector id. The adapter sources use ids 0 to 3 and the view model sources use ids 4 to
 * 8. Odd indices start the same collection each time the fragment reaches RESUMED and cancel it
 * when the fragment falls below that state.
 */
package app.noteworthy

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

/**
 * Index n collects source n / 2, with collector id n / 2 (ids 0 to 8); odd n wraps that collection
 * in repeatOnLifecycle. For example, 5 collects the adapter's loadMoreAudiobooks with id 2.
 */
class TabLoadCoroutine (
    val q: NoteworthyFragment,
    val index: Int
) {

    // Even indices collect one flow into the fragment; odd indices run the preceding collection while the fragment is resumed
    suspend operator fun invoke() {
        // Any index not listed, such as 17, 25 or -1, falls to repeatCollectK, so it collects
        // errorData with id 8 while resumed.
        when (index) {
            0 -> collectV()
            1 -> repeatCollectV()
            2 -> collectW()
            3 -> repeatCollectW()
            4 -> collectS()
            5 -> repeatCollectS()
            6 -> collectT()
            7 -> repeatCollectT()
            8 -> collectM()
            9 -> repeatCollectM()
            10 -> collectQ()
            11 -> repeatCollectQ()
            12 -> collectO()
            13 -> repeatCollectO()
            14 -> collectViewModelS()
            15 -> repeatCollectViewModelS()
            16 -> collectK()
            else -> repeatCollectK()
        }
    }

    /**
     * repeatOnLifecycle returns only once the lifecycle is destroyed. Every resume starts a fresh
     * collect of showAllClicks, and every pause cancels it.
     */
    private suspend inline fun repeatCollectV() = q.repeatOnLifecycle(Lifecycle.State.RESUMED) { collectV() }
    /**
     * The adapter's loadMoreAudiobooks (id 2) and the view model's books (id 7) are separate sources.
     */
    private suspend inline fun collectS() = q.getAdapter().loadMoreAudiobooks.collect(NoteworthyCollector(q, 2))
    private suspend fun repeatCollectS() = q.repeatOnLifecycle(Lifecycle.State.RESUMED) { collectS() }
    /**
     * The Nothing return type means collect never completes normally, so the coroutine ends only
     * by cancellation or an exception.
     */
    private suspend inline fun collectW(): Nothing = q.getAdapter().loadMoreItems.collect(NoteworthyCollector(q, 1))
    private suspend fun repeatCollectW() = q.repeatOnLifecycle(Lifecycle.State.RESUMED) { collectW() }
    private suspend inline fun collectT() = q.getAdapter().loadMoreEbooks.collect(NoteworthyCollector(q, 3))
    private suspend fun repeatCollectT() = q.repeatOnLifecycle(Lifecycle.State.RESUMED) { collectT() }
    private suspend inline fun collectV(): Nothing = q.getAdapter().showAllClicks.collect(NoteworthyCollector(q, 0))
    /**
     * From here on, the sources come from the fragment's view model rather than its adapter. For
     * example, index 9 collects trendingItems with id 4 while resumed.
     */
    private suspend inline fun collectM(): Nothing = q.getViewModel().trendingItems.collect(NoteworthyCollector(q, 4))
    private suspend fun repeatCollectM() = q.repeatOnLifecycle(Lifecycle.State.RESUMED) { collectM() }
    private suspend inline fun collectQ(): Nothing = q.getViewModel().readingNowItems.collect(NoteworthyCollector(q, 5))
    private suspend inline fun repeatCollectQ() = q.repeatOnLifecycle(Lifecycle.State.RESUMED) { collectQ() }
    private suspend inline fun collectO(): Nothing = q.getViewModel().listeningNowItems.collect(NoteworthyCollector(q, 6))
    private suspend inline fun repeatCollectO() = q.repeatOnLifecycle(Lifecycle.State.RESUMED) { collectO() }
    private suspend inline fun collectViewModelS(): Nothing = q.getViewModel().books.collect(NoteworthyCollector(q, 7))
    private suspend fun repeatCollectViewModelS() = q.repeatOnLifecycle(Lifecycle.State.RESUMED) { collectViewModelS() }
    private suspend inline fun collectK(): Nothing = q.getViewModel().errorData.collect(NoteworthyCollector(q, 8))
    private suspend fun repeatCollectK() = q.repeatOnLifecycle(Lifecycle.State.RESUMED) { collectK() }
}
