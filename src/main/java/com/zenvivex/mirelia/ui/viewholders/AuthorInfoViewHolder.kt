/*
 * Binds one author to a header view: the name, an avatar loaded with Picasso, and a description
 * shown in a text switcher. setAuthor builds the full linkified description every time, and while
 * collapsed it first shows only the first sentence followed by a details link. Tapping that link
 * sets expanded and swaps in fullDescription, which the same setAuthor call has already stored by
 * the time any tap can happen. Because expanded is never reset here, every later bind on this
 * holder shows the full text directly.
 */
package com.zenvivex.mirelia.ui.viewholders

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.Patterns
import android.view.LayoutInflater
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.core.text.util.LinkifyCompat
import androidx.recyclerview.widget.RecyclerView
import com.zenvivex.mirelia.MireliaApplication
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.databinding.ViewAuthorInfoBinding
import com.zenvivex.mirelia.infrastructure.models.Author
import com.zenvivex.mirelia.infrastructure.utils.ImageUtils
import com.zenvivex.mirelia.infrastructure.utils.LinkHandler
import com.zenvivex.mirelia.shared.ImageType
import com.squareup.picasso.Picasso
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

class AuthorInfoViewHolder(val binding: ViewAuthorInfoBinding) : RecyclerView.ViewHolder(binding.root) {
    private var author: Author? = null
    private var fullDescription:CharSequence? = null
    /**
     * Public and kept across setAuthor calls, so once a user has expanded a description, later
     * authors bound to this holder skip the first-sentence preview.
     */
    var expanded:Boolean = false
    init {
        // Each child view of the switcher is inflated from description_label with LinkHandler's
        // movement method, so URL spans in the text respond to taps.
        binding.description.setFactory {
            val view = LayoutInflater.from(itemView.context).inflate(R.layout.description_label, binding.description, false) as TextView
            view.movementMethod = LinkHandler.LinkMovement.getInstance()
            return@setFactory view
        }
        // These fades play only on setText, which swaps the visible child; setCurrentText, used
        // for an empty description, changes the current child without animating.
        binding.description.inAnimation = AnimationUtils.loadAnimation(itemView.context, android.R.anim.fade_in)
        binding.description.outAnimation = AnimationUtils.loadAnimation(itemView.context, android.R.anim.fade_out)
    }

    fun setAuthor(author: Author?) {
        this.author = author
        Picasso.get().cancelRequest(binding.authorAvatarImage)

        if (author == null) {
            return
        }
        binding.nameLabel.text = author.name

        val coverImageUrl = ImageUtils.getImage(author.images, ImageType.SmallSquare)?.url
        if (coverImageUrl != null) {
            Picasso.get()
                .load(coverImageUrl)
                .placeholder(R.drawable.person)
                .error(R.drawable.person)
                .noFade()
                .fit()
                .centerCrop()
                .into(binding.authorAvatarImage)
        }

        // A null, empty or whitespace-only description skips the block and clears the earlier text.
        val description = author.description?.trim()?.takeIf { it.isNotBlank() }
        if (description == null) {
            fullDescription = null
            binding.description.setCurrentText(null)
        }
        description?.let {
            // Stays true when the holder is expanded or the pattern finds no sentence, so the full
            // description built below is shown instead of a preview.
            var shouldChangeLater = true
            if (!expanded) {
                // Collapsed state shows only the first sentence followed by a "details" link
                val pattern = Pattern.compile("[^.!?\\s][^.!?]*(?:[.!?](?!['\"]?\\s|\$)[^.!?]*)*[.!?]?['\"]?(?=\\s|\$)", Pattern.MULTILINE or Pattern.COMMENTS)
                val matcher: Matcher = pattern.matcher(description)
                if (matcher.find()) {
                    shouldChangeLater = false
                    // The predicate trim also strips control characters below a space, not just
                    // blanks.
                    val first = matcher.group().trim { it <= ' ' }
                    // For example, "Born in 1900. Wrote novels." yields "Born in 1900." followed
                    // by three spaces and an anchor whose href is routeFullDescription and whose
                    // text is the uppercased description_details string.
                    val spanned2 = HtmlCompat.fromHtml("$first${String.format(Locale.getDefault(), "   <a href=\"%s\">%s</a>", routeFullDescription, itemView.context.getString(
                        R.string.description_details).uppercase(
                        Locale.getDefault()))}", HtmlCompat.FROM_HTML_MODE_LEGACY)

                    val spannable = SpannableStringBuilder(spanned2)

                    val spans = spannable.getSpans(0, spanned2.length, URLSpan::class.java)

                    for (span in spans) {
                        LinkHandler.makeLinkClickable(spannable, span, itemView.context) { route ->
                            if (route == null) return@makeLinkClickable
                            // The sentinel href expands the text in place; any other route is
                            // opened through the main activity with "author_description_link" as
                            // its source tag.
                            if (routeFullDescription == route) {
                                expanded = true
                                binding.description.setText(fullDescription)
                            } else {
                                MireliaApplication.getMainActivity()?.openRoute(route, "author_description_link")
                            }
                        }
                    }
                    binding.description.setText(spannable)
                }
            }
            // Runs of tabs, newlines, carriage returns and form feeds become one line break before
            // HTML parsing, since fromHtml would otherwise fold them into spaces; "a\n\nb" becomes
            // "a<br/>b".
            var desc = description.trim { it <= ' ' }.replace(Regex("[\t\n\r\\f]+"), "<br/>")
            val spannable = SpannableString(desc)
            Linkify.addLinks(spannable, Linkify.WEB_URLS)
            desc = spannable.toString()
            val spanned2 = HtmlCompat.fromHtml(desc, HtmlCompat.FROM_HTML_MODE_LEGACY)
            val builder = SpannableStringBuilder(spanned2)
            LinkifyCompat.addLinks(builder, Patterns.WEB_URL, "http://", arrayOf("http://", "https://"),
                Linkify.MatchFilter { _, start, end -> builder.getSpans(start, end, URLSpan::class.java).isEmpty() }, null)
            val spans = builder.getSpans(0, spanned2.length, URLSpan::class.java)

            for (span in spans) {
                // Description links get no route callback, unlike the collapsed preview's links.
                LinkHandler.makeLinkClickable(builder, span, itemView.context, null)
            }

            // Stored for the details-link handler above and for binds that happen while expanded.
            fullDescription = builder.subSequence(0, builder.length)
            if (shouldChangeLater)
                binding.description.setText(fullDescription)
        }
    }

    fun getAuthor(): Author? {
        return author
    }

    companion object {
        /**
         * Fake href that marks the details link, so the click handler can tell it apart from real
         * links in the description.
         */
        private const val routeFullDescription = "imob:details"
    }

}
