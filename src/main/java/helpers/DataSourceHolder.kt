package helpers

import app.billing.ContentType
import app.catalog.LocalCollection
import app.time.Clock
import app.ui.callbacks.cancelDownloadsOnStart
import app.ui.callbacks.loadProfileOnStart
import app.ui.callbacks.loadSubscriptionsOnStart
import app.ui.callbacks.syncAllOnStart
import app.ui.callbacks.syncFavoritesOnStart
import app.ui.callbacks.uploadCachedAdRecordsOnStart
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.ui.MainActivity

/**
 * MainActivity's start-up work under the names its onCreate calls: each member runs the start-up
 * jobs of app/ui/callbacks/StartupCoroutine.kt for that part of the app's data.
 */
class DataSourceHolder(private val activity: MainActivity) {
    // the subscriptions on sale (from the API) and the books' synced progress
    suspend fun updateCatalog(api: ApiInterface) {
        activity.loadSubscriptionsOnStart()
        activity.syncAllOnStart()
    }

    // the user's profile settings and favourites
    suspend fun updateAuthors() {
        activity.loadProfileOnStart()
        activity.syncFavoritesOnStart()
    }

    // the ad records kept while they could not be sent
    suspend fun updateNews() {
        activity.uploadCachedAdRecordsOnStart()
    }

    // downloads made before an OS update can't be read any more: they are cancelled and deleted
    suspend fun removeDownloadedBooks() {
        activity.cancelDownloadsOnStart()
    }
}

// the downloaded books of each kind, as MainActivity counts them after an OS update
val LocalCollection.downloadedFiles: List<Book>
    get() = getProducts(ContentType.AUDIOBOOKS)

val LocalCollection.encryptedFiles: List<Book>
    get() = getProducts(ContentType.EBOOKS)

// the clock's time under the name MainActivity reads it by
fun Clock.getCurrentTimeMillis(): Long = currentTimeMillis()
