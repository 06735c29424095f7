package app.book

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

// Even cases collect one of the view model's flows; odd cases repeat that collection while the fragment is resumed.
internal class HomeLaunchLambda(private val owner: BookFragment, private val caseIndex: Int){
    /**
     * Collecting a SharedFlow never completes, so run() suspends until its coroutine is cancelled.
     */
    suspend fun run() {
        // Any index outside 0..4, negatives included, takes the else branch.
        when (caseIndex) {
            0 -> owner.viewModel.booksFlow.collect(BookListCollector(owner, 0))
            1 -> owner.repeatOnLifecycle(Lifecycle.State.RESUMED) { owner.viewModel.booksFlow.collect(BookListCollector(owner, 0)) }
            2 -> owner.viewModel.pagedBooksFlow.collect(BookListCollector(owner, 1))
            3 -> owner.repeatOnLifecycle(Lifecycle.State.RESUMED) { owner.viewModel.pagedBooksFlow.collect(BookListCollector(owner, 1)) }
            4 -> owner.viewModel.typeBooksFlow.collect(BookListCollector(owner, 2))
            else -> owner.repeatOnLifecycle(Lifecycle.State.RESUMED) { owner.viewModel.typeBooksFlow.collect(BookListCollector(owner, 2)) }
        }
    }
}
