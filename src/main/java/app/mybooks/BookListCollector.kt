/*
 * Routes each emitted list into one section of the HomeSectionsAdapter, picked by the case given
 * at construction: 0 splits books into current and completed, 1 refills favorites, 2 sets
 * recommendations, and any other case sets viewed books. Every branch first hides the stateful
 * layout's progress and empty views, then changes the adapter and calls notifyDataSetChanged. Only
 * case 0 also logs a screen view.
 */
package app.mybooks

import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.widgets.StatefulRecycleLayout
import app.billing.ContentType
import app.collections.HomeSectionsAdapter
import app.playback.BookOrderComparator
import kotlinx.coroutines.flow.FlowCollector

// Puts each emitted book list into its section of the my-books adapter, chosen by case.
internal class BookListCollector(
    private val case: Int,
    private val fragment: RemoteBooksFragment
) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        if (case == 0) {
            // The cast is unchecked, so a null value is accepted and handled like an empty list.
            val books = value as List<Book>?
            (fragment.binding?.remoteBooksStatefulLayout as StatefulRecycleLayout?)?.hideProgressLayout()
            (fragment.binding?.remoteBooksStatefulLayout as StatefulRecycleLayout?)?.hideEmptyLayout()

            with(fragment.adapter.value as HomeSectionsAdapter) {
                // Holding the adapter's monitor makes the section updates and the notify one step
                // against other code that locks the same adapter.
                synchronized(this) {
                    if (!books.isNullOrEmpty()) {
                        val bookList = ArrayList(books)
                        // Maps each book id to its stored position; if two books share an id,
                        // associateBy keeps the later one's value.
                        val progressMap = LinkedHashMap(bookList.associateBy({ it.id }, { booksManager.getPosition(it.id) }))
                        val comparator = BookOrderComparator(progressMap, 1)
                        // forEach below keeps this sorted order, so both sections keep the
                        // comparator's order.
                        val sortedBooks = bookList.sortedWith(comparator)

                        val current = mutableListOf<Book>()
                        val completed = mutableListOf<Book>()

                        // E-books count as unfinished unless their progress reaches 1000000.
                        sortedBooks.forEach { book ->
                            val duration = if (book.catalogType == ContentType.EBOOKS) 1000000 else book.duration
                            val progress = booksManager.getProgress(book.id)
                            // Example: an audiobook with duration 3600 goes to current at progress
                            // 3599 and to completed at 3600.
                            if (progress < duration) {
                                current.add(book)
                            } else {
                                completed.add(book)
                            }
                        }

                        currentSection.setBooks(current, true)
                        listenedSection.setBooks(completed, true)
                        notifyDataSetChanged()
                    } else {
                        // Both null and empty input reach here, and both sections get null.
                        listenedSection.setBooks(null, true)
                        currentSection.setBooks(null, true)
                        notifyDataSetChanged()
                    }
                }
            }

            // Reading the back stack can throw IllegalStateException, for example when the
            // fragment has no fragment manager; the catch stops tracking from aborting the emit
            // after the adapter is already updated.
            try {
                val stackSize = fragment.parentFragmentManager.backStackEntryCount
                fragment.trackingUtils.logDepthScreenView(
                    stackSize,
                    "load",
                    "my_books_cloud"
                )
            } catch (e: IllegalStateException) {
                // Нет возможности получить текущий стэк экранов корректно.
            }
        } else if (case == 1) {
            val list = value as List<Book>?
            (fragment.binding?.remoteBooksStatefulLayout as StatefulRecycleLayout?)?.hideProgressLayout()
            (fragment.binding?.remoteBooksStatefulLayout as StatefulRecycleLayout?)?.hideEmptyLayout()

            with(fragment.adapter.value as HomeSectionsAdapter) {
                val viewModel = fragment.viewModel
                val favoritesSize =
                    viewModel.favoritesDataSource.getFiltered(viewModel.type).size
                // Example: with page 20, 20 filtered favorites give true and 19 give false; the
                // result becomes the section's loading flag.
                val canLoadMore = favoritesSize >= viewModel.page
                favoritesSection.apply {
                    // Clearing first means a null list leaves the section empty instead of keeping
                    // old favorites.
                    favorites.clear()
                    if (list != null) {
                        favorites.addAll(list)
                    }

                    isLoading = canLoadMore
                    notifyDataSetChanged()
                }
            }
        } else if (case == 2) {
            val recommendations = value as List<Book>?
            (fragment.binding?.remoteBooksStatefulLayout as StatefulRecycleLayout?)?.hideProgressLayout()
            (fragment.binding?.remoteBooksStatefulLayout as StatefulRecycleLayout?)?.hideEmptyLayout()

            with(fragment.adapter.value as HomeSectionsAdapter) {
                synchronized(this) {
                    // The list is passed as is, including null.
                    recommendationsSection.setBooks(recommendations, true)
                    notifyDataSetChanged()
                }
            }
        } else {
            // Reached by case 3, which is the collector built for the viewed flow, and by any
            // other value outside 0 to 2.
            val books = value as List<Book>?
            (fragment.binding?.remoteBooksStatefulLayout as StatefulRecycleLayout?)?.hideProgressLayout()
            (fragment.binding?.remoteBooksStatefulLayout as StatefulRecycleLayout?)?.hideEmptyLayout()

            with(fragment.adapter.value as HomeSectionsAdapter) {
                synchronized(this) {
                    viewedSection.setBooks(books, true)
                    notifyDataSetChanged()
                }
            }
        }
    }
}
