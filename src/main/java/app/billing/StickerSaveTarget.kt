/*
 * Picasso Target that turns a loaded cover into a sticker and resumes the given continuation with
 * its Uri, or with null when loading fails.
 */
package app.billing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import com.zenvivex.mirelia.infrastructure.models.Book
import com.google.android.gms.common.internal.h_2
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

public class StickerSaveTarget(
    @JvmField val storage: h_2,
    @JvmField val book: Book,
    @JvmField val appContext: Context,
    @JvmField val continuation: Continuation<Uri?>
) : Target {

    public override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
        continuation.resume(null)
    }

    /**
     * composeSticker suspends but this callback does not, so the work is launched on the scope
     * held in storage.e; the cast throws if e is not a CoroutineScope.
     */
    public override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        (storage.e as CoroutineScope).launch {
            continuation.resume(composeSticker(bitmap, book, appContext))
        }
    }

    /**
     * Only the two callbacks above resume the continuation.
     */
    public override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
