/*
 * Ids 0, 2, 4 and 6 collect the remote, favorites, recommended and viewed flows with collector
 * cases 0 to 3. Ids 1, 3 and 5 wrap the even id just below them. repeatOnLifecycle cancels that
 * collection when the fragment drops below RESUMED and restarts it on return. collect suspends
 * until its flow completes or is cancelled.
 */
package app.mybooks

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

// Even ids collect a view-model flow into its section; odd ids repeat that collection while the fragment is resumed.
internal class MyBooksSuspendLambda(
    private val switchId: Int,
    private val fragment: RemoteBooksFragment
) {
    suspend fun invokeSuspend(): Unit = when (switchId) {
        0 -> fragment.viewModel.remoteFlow.collect(BookListCollector(0, fragment))

        1 -> fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                MyBooksSuspendLambda(0, fragment).invokeSuspend()
            }

        2 -> fragment.viewModel.favoritesFlow.collect(BookListCollector(1, fragment))

        3 -> fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                MyBooksSuspendLambda(2, fragment).invokeSuspend()
            }

        4 -> fragment.viewModel.recommendedFlow.collect(BookListCollector(2, fragment))

        5 -> fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                MyBooksSuspendLambda(4, fragment).invokeSuspend()
            }

        6 -> fragment.viewModel.viewedFlow.collect(BookListCollector(3, fragment))

        else -> fragment.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Any id outside 0 to 6, such as 7, repeats the viewed-flow collection.
                MyBooksSuspendLambda(6, fragment).invokeSuspend()
            }
    }
}
