package app.playback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import app.analytics.FirebaseEventSyncer
import app.billing.ImageSelector
import app.billing.StickerSaveTarget
import com.google.android.gms.common.internal.h_2
import com.squareup.picasso.Picasso
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.shared.ImageType
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The book page's share (FragmentMenuProvider, menu action_share), run in the helper's scope: the
 * cover is drawn into a sticker (StickerSaveTarget, saved as helper.c), the share chooser opens
 * through the helper's launcher with the book's title and the sticker, and the share is logged.
 * Without a cover or a saved sticker only the title is shared.
 */
class BookTaskLambda(
    private val helper: h_2,
    private val book: Book,
    private val analytics: FirebaseEventSyncer?,
) : suspend (CoroutineScope) -> Unit {
    /** Picasso keeps its targets weakly, so the sticker's target is held here while it loads. */
    private var target: StickerSaveTarget? = null

    override suspend fun invoke(scope: CoroutineScope) {
        val context = helper.b as Context? ?: return
        val image = ImageSelector.findImage(book.getImages(), ImageType.LargeSquare)
            ?: ImageSelector.findImage(book.getImages(), ImageType.SmallSquare)
        val url = image?.url
        val sticker: Uri? = if (url == null) null else withContext(Dispatchers.Main) {
            suspendCoroutine { continuation ->
                val stickerTarget = StickerSaveTarget(helper, book, context, continuation)
                target = stickerTarget
                Picasso.get().load(url).into(stickerTarget)
            }
        }
        target = null
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, book.getTitle())
        if (sticker != null) {
            helper.c = sticker
            intent.type = "image/png"
            intent.putExtra(Intent.EXTRA_STREAM, sticker)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.type = "text/plain"
        }
        @Suppress("UNCHECKED_CAST")
        val launcher = helper.a as ActivityResultLauncher<Intent>?
        withContext(Dispatchers.Main) {
            launcher?.launch(Intent.createChooser(intent, context.resources.getText(R.string.share_to)))
        }
        if (analytics != null) {
            val bundle = Bundle()
            bundle.putString("content_type", book.catalogType.toString())
            bundle.putInt("item_id", book.id)
            analytics.firebaseAnalytics.logEvent("share", bundle)
        }
    }
}
