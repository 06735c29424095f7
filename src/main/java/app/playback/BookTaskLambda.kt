package app.playback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import app.analytics.FirebaseEventSyncer
import app.billing.StickerSaveTarget
import com.google.android.gms.common.internal.h_2
import com.squareup.picasso.Picasso
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope

/**
 * The book page's share task: composes the cover sticker, opens the share chooser through the
 * helper's launcher and reports the share event.
 */
class BookTaskLambda(
    private val shareHelper: h_2,
    private val book: Book,
    private val eventSyncer: FirebaseEventSyncer?,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val context = shareHelper.b as Context? ?: return
        val coverUrl = book.getImages()?.firstOrNull()?.getUrl()
        // Without a cover the book is shared as text alone.
        val sticker: Uri? = if (coverUrl == null) null else suspendCoroutine { continuation ->
            val target = StickerSaveTarget(shareHelper, book, context.applicationContext, continuation)
            // Picasso keeps its targets weakly: d holds this one until the image is composed.
            shareHelper.d = target
            Picasso.get().load(coverUrl).into(target)
        }
        shareHelper.d = null
        shareHelper.c = sticker
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, "${book.title} — ${book.getAuthorsString(context)}")
        if (sticker != null) {
            intent.type = "image/png"
            intent.putExtra(Intent.EXTRA_STREAM, sticker)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.type = "text/plain"
        }
        @Suppress("UNCHECKED_CAST")
        (shareHelper.a as ActivityResultLauncher<Intent>?)?.launch(
            Intent.createChooser(intent, context.resources.getText(R.string.share_to))
        )
        if (eventSyncer != null) {
            val bundle = Bundle()
            bundle.putString("content_type", book.catalogType.toString())
            bundle.putInt("item_id", book.id)
            eventSyncer.firebaseAnalytics.logEvent("share", bundle)
        }
    }
}
