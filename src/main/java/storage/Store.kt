package storage

import android.graphics.Bitmap
import com.squareup.picasso.Picasso
import com.zenvivex.mirelia.infrastructure.api.ApiInterface

/**
 * Loads what a push message shows: the cover of the book its route names.
 */
class Store(private val api: ApiInterface) {

    /**
     * The book is fetched from the API and its first image is downloaded; any failure gives null,
     * and the notification is then shown without a cover.
     */
    suspend fun loadBookCover(bookId: Int): Bitmap? = runCatching {
        val book = api.getBook(bookId).getOrNull()?.getBook() ?: return null
        val url = book.getImages()?.firstOrNull { it.url != null }?.url ?: return null
        Picasso.get().load(url).get()
    }.getOrNull()
}
