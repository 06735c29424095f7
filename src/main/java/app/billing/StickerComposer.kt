/*
 * Draws a sticker on one ARGB bitmap: the app logo centred at the top, the book cover with rounded
 * corners below it, and a coloured rounded card set behind the cover. The finished bitmap goes to
 * h_2.h under a name built from the book id. The coroutine resumes with that result, or with null
 * if the call throws.
 */
package app.billing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.models.Book
import com.google.android.gms.common.internal.h_2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

public suspend fun composeSticker(sourceBitmap: Bitmap, book: Book, appContext: Context): Uri? = suspendCoroutine { continuation ->
    val padding = SubscriptionUtils.dpToPx(32f, appContext)
    val logoBitmap = BitmapFactory.decodeResource(appContext.resources, R.drawable.mirelia_logo)
    // With 64px padding, a 300x450 cover and a 100px-tall logo, the sticker is 300+128 = 428 wide
    // and 450+128+100+64 = 742 tall.
    val cardWidth = (sourceBitmap.width + padding * 2).toInt()
    val cardHeight = (sourceBitmap.height + padding * 2 + logoBitmap.height + padding).toInt()

    val result = Bitmap.createBitmap(cardWidth, cardHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(result)

    // The card starts one padding lower and one padding further right than the cover and runs to
    // the bitmap edges. It is drawn first, so the cover hides most of it and leaves a one-padding
    // band visible to the right and below.
    val secondCanvasTop = logoBitmap.height + padding * 2 + padding

    val cardPaint = Paint().apply {
        color = appContext.resources.getColor(R.color.link_color, null)
    }
    canvas.drawRoundRect(padding * 2, secondCanvasTop, cardWidth.toFloat(), cardHeight.toFloat(), 10f, 10f, cardPaint)

    // round corners for book cover
    val output = Bitmap.createBitmap(sourceBitmap.width, sourceBitmap.height, Bitmap.Config.ARGB_8888)
    val tmpCanvas = Canvas(output)
    val paint = Paint()
    val rect = Rect(0, 0, sourceBitmap.width, sourceBitmap.height)
    val rectF = RectF(rect)
    paint.isAntiAlias = true
    tmpCanvas.drawARGB(0, 0, 0, 0)
    tmpCanvas.drawRoundRect(rectF, 10f, 10f, paint)
    // The rounded rect drawn just before acts as a mask. With SRC_IN the cover is kept only where
    // that mask is opaque, so its corners come out transparent.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    tmpCanvas.drawBitmap(sourceBitmap, rect, rect, paint)

    val coverTop = logoBitmap.height + padding + padding
    val cardPaint2 = Paint()
    cardPaint2.isAntiAlias = true
    canvas.drawBitmap(output, padding.toFloat(), coverTop.toFloat(), cardPaint2)

    val logoPaint = Paint()
    logoPaint.isAntiAlias = true
    // The logo is centred across the full width and sits flush with the top edge, above the
    // logo-height-plus-two-paddings offset used for the cover.
    val logoLeft = (cardWidth - logoBitmap.width) / 2f
    val logoTop = 0f
    canvas.drawBitmap(logoBitmap, logoLeft, logoTop, logoPaint)

    continuation.resume(
        try {
            h_2.h(appContext, result, "sticker-${book.id}.png")
        } catch (_: Throwable) {
            null
        }
    )
}
