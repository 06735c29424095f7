/*
 * Routes clicks for several list rows and dialogs through one View.OnClickListener, chosen by the
 * integer type passed at construction. Each type code casts target and argument to a fixed pair of
 * types. It then opens an author or collection, forwards a book or collection to a callback,
 * starts a purchase or site link, seeks the player to a bookmark, or opens a promo link. The casts
 * are unchecked, so a type code paired with the wrong objects throws ClassCastException on the
 * click, not when the listener is built. Any code not matched explicitly falls through to the
 * promo branch.
 */
package app.ui.viewholders

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.billing.SubscriptionUtils
import app.chapters.ChapterAdapter
import app.chapters.ChaptersFragment
import app.collections.AuthorsAdapter
import app.collections.BookListAdapter
import app.collections.CollectionsAdapter
import app.dispatch3.Action
import app.login.ProfileFragment
import app.ui.fragment.DownloadDialog
import app.ui.fragment.SubscriptionPurchaseDialog
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Bookmark
import com.zenvivex.mirelia.infrastructure.models.Collection
import com.zenvivex.mirelia.infrastructure.models.PromoSubscription
import com.zenvivex.mirelia.infrastructure.models.Subscription
import listeners.BookActionListener

// The type selects how target and argument are interpreted on click.
class ActionClickListener(
    val type: Int,
    val target: Any,
    val argument: Any)
    : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            // Author row. Does nothing while the holder has no author bound; otherwise navigation
            // happens only when the adapter's connectivity check returns true.
            0 -> {
                val target = target as AuthorViewHolder
                val listener = argument as Action
                target.author?.let {
                    // The Action's owner must be the AuthorsAdapter, which supplies both the
                    // connectivity helper and the router.
                    val authorsAdapter = listener.owner as AuthorsAdapter
                    if (authorsAdapter.networkHelper.refreshConnectivity(true)) {
                        authorsAdapter.router.openAuthor(it)
                    }
                }
                return
            }
            // Book row. The book is read from the holder at click time, so a recycled holder
            // reports whatever was bound last.
            1 -> {
                val target = target as BookItemViewHolder
                val listener = argument as BookActionListener
                target.book?.let {
                    listener.onBookClick(it)
                }
                return
            }
            // Collection row; a holder with no collection ignores the click.
            2 -> {
                val target = target as CollectionItemViewHolder
                val listener = argument as Action
                target.collection?.let {
                    listener.onCollectionClick(it)
                }
                return
            }
            // Unlike type 1, the book is fixed into the listener when it is created instead of
            // being read from a holder.
            8 -> {
                val target = target as BookListAdapter
                val book = argument as Book
                target.onBookClickListener.onBookClick(book)
                return
            }
            // Opens the collection captured at creation through the adapter's router.
            9 -> {
                val target = target as CollectionsAdapter
                val collection = argument as Collection
                target.router.openCollection(collection)
                return
            }
            // Download dialog purchase. Nothing happens while the dialog has no activity; a
            // non-null activity that is not an AppCompatActivity makes this cast throw.
            10 -> {
                val target = target as DownloadDialog
                val book = argument as Book
                (target.activity as AppCompatActivity?)?.let { activity ->
                    val fragmentManager = target.parentFragmentManager
                    // The fragment manager is captured before dismissing so the purchase callback
                    // can still hand it to onDownloadsUpdate after the dialog has gone.
                    target.dismiss()
                    val productId = target.inAppHelper.getBookProductId(book)
                    // Buys the single book as an "inapp" product; the callback refreshes downloads
                    // with false.
                    target.inAppHelper.launchPurchaseFlow(
                        productId, "inapp", activity, "Download dialog"
                    ) { target.onDownloadsUpdate(false, fragmentManager) }
                }
                return
            }
            // Subscription dialog purchase; the safe cast skips the click when the activity is
            // missing or of another type.
            11 -> {
                val target = target as SubscriptionPurchaseDialog
                val subscription = argument as Subscription
                (target.activity as? AppCompatActivity)?.let { activity ->
                    target.dismiss()
                    // Site accounts, or the "ru" ads provider, use the subscription's web page; if
                    // that URL is null the branch falls back to in-app billing.
                    val siteUrl = if (target.user.isSiteAccount() || target.adsProvidersManager.selectedId == "ru")
                        subscription.siteUrl else null
                    if (siteUrl != null) {
                        SubscriptionUtils.openUrl(activity, siteUrl)
                    } else {
                        // The label carries the dialog's statsSource, and the same label is passed
                        // to onPurchaseDone.
                        val analyticsLabel = "Subscription purchase dialog (${target.statsSource})"
                        // The billing manager calls back only when the user cancels.
                        target.inAppHelper.launchPurchaseFlow(subscription.productId, "subs", activity, analyticsLabel) {
                            target.onPurchaseDone(false, analyticsLabel)
                        }
                    }
                }
                return
            }
            // Chapter list bookmark: seeks playback to the bookmark and leaves the screen.
            15 -> {
                val target = target as ChapterAdapter
                val bookmark = argument as Bookmark
                // The adapter's click listener owner must be the ChaptersFragment; without an
                // attached activity the click is ignored.
                val fragment = target.clickListener.owner as ChaptersFragment
                val activity = fragment.activity
                if (activity != null) {
                    // Bookmark progress is sent as seconds, widened to Long for the extra.
                    val seconds = bookmark.progress
                    // Ask the player to seek to the bookmark position, then close the screen
                    val intent = Intent("player.command")
                    intent.putExtra("player.command", "player.seek")
                    // Throws if the fragment has no book loaded.
                    val book = fragment.book!!
                    intent.putExtra("book", book.toExtra())
                    intent.putExtra("seconds", seconds.toLong())
                    // Local broadcast stays in this process; only a receiver registered for the
                    // "player.command" action sees it.
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                    // Finishing happens right after sending, so the seek does not depend on this
                    // screen staying open.
                    activity.finish()
                }
                return
            }

            else -> {
                // Promo link in the profile; here target is the promo and argument is the
                // fragment. A promo without a target URL does nothing, and the open event is
                // logged before the URL is launched.
                val promoSubscription = target as PromoSubscription
                val profileFragment = argument as ProfileFragment
                val targetUrl = promoSubscription.targetUrl
                if (targetUrl != null) {
                    profileFragment.trackingUtils.logPromoEvent("Open",
                        promoSubscription.uniqueOfferId, "Profile")
                    SubscriptionUtils.openUrl(profileFragment.requireContext(), targetUrl)
                }
            }
        }
    }
}
