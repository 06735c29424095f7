/*
 * Lays out the home screen as a vertical list with one row for each BookAction section that
 * currently has books; favorites are always present. Each section's inner adapter is built lazily
 * by a new HomeSectionFactory. getItemCount and getItemViewType ask those adapters for itemCount
 * on every call, so the visible rows follow their current contents. A row's view type is its
 * BookAction ordinal, which onBindViewHolder maps back through BookAction.entries before attaching
 * the matching adapter.
 */
package app.collections

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.LayoutFavoritesBinding
import com.zenvivex.mirelia.databinding.ItemBookShelfBinding

import app.billing.ContentType
import app.bookmark.ProgressSyncManager
import app.callbacks.FavoritePageListener
import app.collection.CollectionActionsHandler
import app.mybooks.ClickHandler
import app.ui.viewholders.BookShelfViewHolder
import app.ui.viewholders.CollectionRowViewHolder

import androidx.viewbinding.ViewBindings

class HomeSectionsAdapter(
    val productType: ContentType,
    val loadNextFavoritePageListener: () -> Unit,
    val booksManager: ProgressSyncManager,
    val bookClickListener: CollectionActionsHandler,
    val onPlayClickListener: ClickHandler,
    val onOpenRecommendationsClickListener: ClickHandler,
) : StatefulAdapter() {
    /**
     * The first getItemCount call builds every section except favoritesSection, which is built on
     * its first bind.
     */
    val currentSection by lazy { HomeSectionFactory(this).getCurrentBooks() }
    val listenedSection by lazy { HomeSectionFactory(this).getListenedBooks() }
    val viewedSection by lazy { HomeSectionFactory(this).getViewedBooks() }
    val recommendationsSection by lazy { HomeSectionFactory(this).getRecommendations() }
    val favoritesSection by lazy { HomeSectionFactory(this).getFavorites() }

    // Favorites are always shown; the other sections only when they have items.
    fun BookAction.sectionsCount() = when (this) {
        // Each entry adds 0 or 1 rows, and both getItemCount and getItemViewType rely on this.
        BookAction.CURRENT -> if (currentSection.itemCount > 0) 1 else 0
        BookAction.VIEWED -> if (viewedSection.itemCount > 0) 1 else 0
        BookAction.LISTENED -> if (listenedSection.itemCount > 0) 1 else 0
        BookAction.RECOMMENDATIONS -> if (recommendationsSection.itemCount > 0) 1 else 0
        BookAction.FAVORITES -> 1
    }

    /**
     * FAVORITES always adds 1, so the total is between 1 and 5 and reduce never sees an empty
     * list.
     */
    override fun getItemCount(): Int = BookAction.entries.map { it.sectionsCount() }.reduce { sum, count -> sum + count }

    /**
     * Walks BookAction.entries in declaration order, counting only visible sections, and returns
     * the ordinal of the visible section at this position. For example, if the first entry has no
     * items and the second does, position 0 returns the second entry's ordinal.
     */
    override fun getItemViewType(position: Int): Int {
        var index = position
        var prevSize: Int
        val types = mutableSetOf<BookAction>()
        for (section in BookAction.entries) {
            prevSize = types.size
            if (section.sectionsCount() > 0) {
                types.add(section)
                // prevSize is the number of visible sections before this one, which is the
                // position this section occupies.
                if (prevSize == index) {
                    return section.ordinal
                }
            }
        }
        throw RuntimeException("Unsupported view type")
    }

    /**
     * Each shelf gets a title here; CURRENT and LISTENED titles are replaced on bind according to
     * productType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == BookAction.CURRENT.ordinal) {
            return BookShelfViewHolder(
                ItemBookShelfBinding.inflate(LayoutInflater.from(parent.context), parent),
                parent.context.getString(R.string.continue_listening),
            )
        } else if (viewType == BookAction.LISTENED.ordinal) {
            return BookShelfViewHolder(
                ItemBookShelfBinding.inflate(LayoutInflater.from(parent.context), parent),
                parent.context.getString(R.string.recently_listened),
            )
        } else if (viewType == BookAction.RECOMMENDATIONS.ordinal) {
            return BookShelfViewHolder(
                ItemBookShelfBinding.inflate(LayoutInflater.from(parent.context), parent),
                parent.context.getString(R.string.you_may_like),
            )
        } else if (viewType == BookAction.VIEWED.ordinal) {
            return BookShelfViewHolder(
                ItemBookShelfBinding.inflate(LayoutInflater.from(parent.context), parent),
                parent.context.getString(R.string.recently_viewed),
            )
        } else if (viewType != BookAction.FAVORITES.ordinal) {
            throw RuntimeException("Unsupported view type")
        }
        // The favorites layout is inflated directly, and recycler_view and title_label are checked
        // first so a missing child is reported by its resource name.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_favorites, parent, false)
        var missingId = R.id.recycler_view
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, missingId)
        if (recyclerView != null) {
            missingId = R.id.title_label
            if (ViewBindings.findChildViewById<TextView>(view, missingId) != null) {
                return CollectionRowViewHolder(LayoutFavoritesBinding.bind(view))
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This lookup works because getItemViewType returns BookAction ordinals.
        when (BookAction.entries[holder.itemViewType]) {
            BookAction.CURRENT -> (holder as BookShelfViewHolder).apply {
                adapter = currentSection
                binding.titleLabel.text = holder.itemView.context.getString(
                        if (productType == ContentType.EBOOKS) R.string.continue_reading else R.string.continue_listening
                )
            }
            BookAction.LISTENED -> (holder as BookShelfViewHolder).apply {
                adapter = listenedSection
                binding.titleLabel.text = holder.itemView.context.getString(
                        if (productType == ContentType.EBOOKS) R.string.recently_read else R.string.recently_listened
                )
            }
            BookAction.VIEWED -> (holder as BookShelfViewHolder).apply {
                adapter = viewedSection
            }
            BookAction.RECOMMENDATIONS -> (holder as BookShelfViewHolder).apply {
                adapter = recommendationsSection
            }
            // Favorites set the adapter on the row's inner RecyclerView instead of through a
            // holder property.
            BookAction.FAVORITES -> (holder as CollectionRowViewHolder).apply {
                binding.recyclerView.adapter = favoritesSection
            }
        }
        super.onBindViewHolder(holder, position)
    }
}
