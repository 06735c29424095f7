/*
 * Builds the author page as a vertical list: a header row with avatar, name and a collapsible
 * description, then up to two horizontal shelves, audiobooks first and then ebooks, each shown
 * only when its list has items. Each shelf row gets a lazily created BookListAdapter, and a book
 * tapped there is passed to the router through BookSelectionListener. When a shelf is detached,
 * its layout manager state is saved in scrollStates under its view type, and it is restored on
 * attach and on bind. When the header is recycled, its expansion flag is copied into
 * descriptionExpanded so the next bind can restore it.
 */
package app.collections

import android.os.Parcelable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.shared.ImageType
import com.zenvivex.mirelia.databinding.ItemBookShelfBinding
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import app.billing.ImageSelector
import app.billing.LinkSpans
import app.billing.Navigator
import app.bookmark.ProgressSyncManager
import app.ui.viewholders.BookShelfViewHolder
import app.ui.viewholders.DescriptionViewHolder

import com.zenvivex.mirelia.databinding.ViewAuthorInfoBinding

import androidx.core.text.HtmlCompat

import java.util.Locale
import java.util.regex.Pattern

import androidx.viewbinding.ViewBindings

/**
 * router receives book taps from both shelves, and booksManager is handed to each shelf's
 * BookListAdapter.
 */
class AuthorPageAdapter(
    val router: Navigator,
    val booksManager: ProgressSyncManager,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItemCount and getItemViewType read these lists on every call, so a change takes effect
     * only once RecyclerView is notified of it.
     */
    var author: Author? = null
    var ebooks: List<Book>? = null
    var audiobooks: List<Book>? = null
    /**
     * Copied into the header holder's textShown on each bind and written back from it in
     * onViewRecycled.
     */
    var descriptionExpanded: Boolean = false
    /**
     * Passed to the shelf holder's updateShowAllLabel on bind; nothing in this adapter changes
     * either position.
     */
    var ebooksScrollPosition: Int = 0
    var audiobooksScrollPosition: Int = 0

    /**
     * Saved layout manager states keyed by view type, 1 for the audiobooks shelf and 2 for the
     * ebooks shelf.
     */
    private val scrollStates = SparseArray<Parcelable>()

    /**
     * Built on first access; the second argument marks the listener as audiobooks (0) or ebooks
     * (1).
     */
    val audiobooksSection by lazy { BookListAdapter(BookSelectionListener(this, 0), booksManager) }
    val ebooksSection by lazy { BookListAdapter(BookSelectionListener(this, 1), booksManager) }

    override fun getItemCount(): Int {
        // One header row plus one row per non-empty list; e.g. audiobooks with items and ebooks
        // null gives 1 + 1 + 0 = 2.
        val num = 1 + (if (audiobooks.isNullOrEmpty()) 0 else 1) + (if (ebooks.isNullOrEmpty()) 0 else 1)
        return num
    }

    /**
     * Position 0 is always the header. Position 1 is the audiobooks shelf when that list has
     * items, otherwise the ebooks shelf; position 2 exists only when both lists have items and is
     * then ebooks.
     */
    override fun getItemViewType(position: Int): Int =
        when (position) {
            0 -> 0
            1 -> if (audiobooks.isNullOrEmpty()) 2 else 1
            2 -> 2
            else -> throw RuntimeException("Unsupported view type")
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_author_info, parent, false)
                // missingId is updated before each lookup, so if a required child is absent the
                // exception names the first one not found.
                var missingId = R.id.author_avatar_image
                val avatar = ViewBindings.findChildViewById<CircleImageView>(view, missingId)
                if (avatar != null) {
                    missingId = R.id.description
                    val switcher = ViewBindings.findChildViewById<TextSwitcher>(view, missingId)
                    if (switcher != null) {
                        missingId = R.id.name_label
                        val nameLabel = ViewBindings.findChildViewById<TextView>(view, missingId)
                        if (nameLabel != null) {
                            return DescriptionViewHolder(
                                ViewAuthorInfoBinding(view as ConstraintLayout, avatar, switcher, nameLabel),
                            )
                        }
                    }
                }
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }
            // Both shelf types share one layout and differ only in the title passed to the holder.
            1 ->
                return BookShelfViewHolder(
                    ItemBookShelfBinding.inflate(LayoutInflater.from(parent.context), parent),
                    parent.context.getString(R.string.audiobooks),
                )
            2 ->
                return BookShelfViewHolder(
                    ItemBookShelfBinding.inflate(LayoutInflater.from(parent.context), parent),
                    parent.context.getString(R.string.ebooks),
                )
            else -> throw RuntimeException("Unsupported view type")
        }
    }

    /**
     * lm picks up the shelf's layout manager in the type 1 and 2 branches so saved scroll state
     * can be reapplied after the adapter is set; it stays null for the header.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var lm: LinearLayoutManager? = null
        when (holder.itemViewType) {
            0 -> {
                (holder as DescriptionViewHolder).apply {
                    // Restores the expansion state saved in onViewRecycled before choosing between
                    // preview and full text.
                    textShown = descriptionExpanded
                    val currentAuthor = author
                    val picasso = Picasso.get()
                    with(binding) {
                        // Cancels any avatar load still pending from this holder's previous
                        // binding so an old image cannot land in the reused view.
                        picasso.cancelRequest(authorAvatarImage as CircleImageView)
                        currentAuthor?.let {
                            (nameLabel as TextView).text = it.fullName
                            // Loads the small square image when one is found, using the person
                            // drawable as placeholder and on error, scaled to fill the view.
                            ImageSelector
                                .findImage(it.images, ImageType.SmallSquare)
                                ?.url
                                ?.let { url ->
                                    Picasso
                                        .get()
                                        .load(url)
                                        .placeholder(R.drawable.person)
                                        .error(R.drawable.person)
                                        .noFade()
                                        .fit()
                                        .centerCrop()
                                        .into(authorAvatarImage as CircleImageView)
                                }

                            // A blank or whitespace-only description becomes null and skips this
                            // block, leaving the switcher and the holder's text as they were.
                            it.description
                                ?.trim()
                                ?.ifBlank { null }
                                ?.run {
                                    // Collapsed: show only the first sentence followed by a details link.
                                    val showFullText =
                                        if (!textShown) {
                                            // The pattern matches text up to a ., ! or ?
                                            // (optionally followed by a quote) that is followed by
                                            // whitespace or the end; punctuation without
                                            // whitespace after it, as in 3.5, stays inside the
                                            // match. Only the first match is used.
                                            val matches =
                                                Pattern
                                                    .compile(
                                                        "[^.!?\\s][^.!?]*(?:[.!?](?!['\"]?\\s|\$)[^.!?]*)*[.!?]?['\"]?(?=\\s|\$)",
                                                        Pattern.MULTILINE or Pattern.COMMENTS,
                                                    ).matcher(this)
                                            if (matches.find()) {
                                                val preview = matches.group().trim()
                                                // Three spaces and an HTML anchor are appended to
                                                // the preview; fromHtml turns the anchor into a
                                                // URLSpan labelled with the uppercased details
                                                // string.
                                                val html =
                                                    HtmlCompat.fromHtml(
                                                        preview +
                                                            String.format(
                                                                Locale.getDefault(),
                                                                "   <a href=\"%s\">%s</a>",
                                                                "imob:details",
                                                                itemView.context
                                                                    .getString(R.string.description_details)
                                                                    .uppercase(Locale.getDefault()),
                                                            ),
                                                        HtmlCompat.FROM_HTML_MODE_LEGACY,
                                                    )
                                                // LinkSpans swaps each URLSpan for a coloured link
                                                // whose tap handler shows the holder's text; text is
                                                // assigned further down, before any tap can occur,
                                                // so the handler gets the full description.
                                                val builder = SpannableStringBuilder(html)
                                                builder.getSpans(
                                                    0,
                                                    html.length,
                                                    URLSpan::class.java,
                                                ).forEach { span ->
                                                    LinkSpans.replaceUrlSpanWithLinkColor(
                                                        builder,
                                                        span,
                                                        itemView.context,
                                                    ) {
                                                        // Expands the description when the details link is tapped.
                                                        textShown = true
                                                        (description as TextSwitcher).setText(text)
                                                    }
                                                }
                                                (description as TextSwitcher).setText(builder)
                                                // false means the preview stays on screen and the
                                                // full text is only stored; true (already expanded,
                                                // or no sentence found) lets the full text be shown
                                                // below.
                                                false
                                            } else {
                                                true
                                            }
                                        } else {
                                            true
                                        }

                                    // Each run of tabs, newlines, carriage returns or form feeds
                                    // becomes one <br/>, e.g. "a\n\nb" becomes "a<br/>b", so line
                                    // breaks survive the HTML parse.
                                    val fullText =
                                        trim()
                                            .replace(Regex("[\t\n\r\\f]+"), "<br/>")
                                            .let {
                                                SpannableString(it).apply {
                                                    Linkify.addLinks(
                                                        this,
                                                        Linkify.WEB_URLS,
                                                    )
                                                }
                                            }.let {
                                                // Parsing turns anchors in the description into
                                                // URLSpans and <br/> into line breaks.
                                                HtmlCompat.fromHtml(it.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                                            }.let { html ->
                                                val builder = SpannableStringBuilder(html)
                                                // Adds links for bare web addresses not inside an
                                                // anchor, so that they are recoloured by the loop
                                                // below along with the parsed anchors.
                                                addWebLinks(builder)
                                                builder.getSpans(
                                                    0,
                                                    html.length,
                                                    URLSpan::class.java,
                                                ).forEach { span ->
                                                    LinkSpans.replaceUrlSpanWithLinkColor(
                                                        builder,
                                                        span,
                                                        itemView.context,
                                                        null,
                                                    )
                                                }
                                                builder.subSequence(0, builder.length)
                                            }
                                    // Stored on the holder for the details link handler, whether
                                    // or not it is displayed now.
                                    text = fullText
                                    if (showFullText) {
                                        (description as TextSwitcher).setText(fullText)
                                    }
                                }
                        }
                    }
                }
            }
            // The audiobooks row reuses the single audiobooksSection adapter; its
            // ShowAllClickListener is tagged 0, and the ebooks row's is tagged 1.
            1 -> {
                (holder as BookShelfViewHolder).apply {
                    adapter = audiobooksSection
                    updateShowAllLabel(audiobooksScrollPosition)
                    lm = layoutManager
                    holder.itemView.setOnClickListener(ShowAllClickListener(this@AuthorPageAdapter, 0))
                }
            }
            2 -> {
                (holder as BookShelfViewHolder).apply {
                    adapter = ebooksSection
                    updateShowAllLabel(ebooksScrollPosition)
                    lm = layoutManager
                    holder.itemView.setOnClickListener(ShowAllClickListener(this@AuthorPageAdapter, 1))
                }
            }
        }
        // Reapplies the scroll state saved when this shelf type was last detached, if there is
        // one.
        lm?.let {
            scrollStates[holder.itemViewType]?.let { state -> it.onRestoreInstanceState(state) }
        }
    }

    /**
     * Also restores on attach, since RecyclerView can reattach a holder without binding it again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when (holder.itemViewType) {
            1, 2 -> {
                (holder as BookShelfViewHolder).apply {
                    layoutManager.apply {
                        scrollStates.get(itemViewType)?.let { state -> onRestoreInstanceState(state) }
                    }
                }
            }
        }
    }

    /**
     * Saves the shelf's state under its view type, replacing the previous entry; a null state
     * leaves the old entry in place.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        val lm =
            when (holder.itemViewType) {
                1, 2 -> (holder as BookShelfViewHolder).layoutManager
                else -> null
            }
        lm?.apply {
            onSaveInstanceState()?.let { state ->
                scrollStates.put(holder.itemViewType, state)
            }
        }
    }

    /**
     * Adds web address links to the parsed text where no link already covers the address.
     */
    private fun addWebLinks(builder: SpannableStringBuilder) {
        // Linkify runs on a plain copy of the same text, so span offsets found there are valid in
        // builder.
        val plain = SpannableString(builder.toString())
        // Linkify returns false when it finds no web address, so there is nothing to add.
        if (!Linkify.addLinks(plain, Linkify.WEB_URLS)) return
        plain.getSpans(0, plain.length, URLSpan::class.java).forEach { span ->
            val start = plain.getSpanStart(span)
            val end = plain.getSpanEnd(span)
            // An address is skipped when any existing URLSpan overlaps it, i.e. starts before its
            // end and ends after its start; e.g. an anchor over 5..20 covers an address at 10..25.
            val covered = builder.getSpans(start, end, URLSpan::class.java)
                .any { builder.getSpanStart(it) < end && builder.getSpanEnd(it) > start }
            if (!covered) {
                builder.setSpan(URLSpan(span.url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Copies the header's expansion state back so the next bind of position 0 restores it.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        when (holder) {
            is DescriptionViewHolder -> descriptionExpanded = holder.textShown
        }
        super.onViewRecycled(holder)
    }
}
