package app.bookmark

import app.ads.AdsController
import app.reader.ReaderFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one request for [owner], chosen by [kind].
 *
 * @param kind Selects the request.
 * @param owner The object the request is made on.
 */
class ApiRequestJob2(private val kind: Int,
    private val owner: Any,
    private val sourceId: Int) : suspend (CoroutineScope) -> Any? {

    /**
     * The owner must match the kind: BookmarksSync for 0, AdsController for 1, ReaderFragment
     * otherwise. A mismatch throws ClassCastException.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (kind) {
        0 -> (owner as BookmarksSync).readBookmarks(BookmarksSync.bookmarksFileName(sourceId))
        1 -> (owner as AdsController).config.putInt("ftl", sourceId)
        else -> (owner as ReaderFragment).run {
            // Without a connection nothing is requested; a failed request also yields null.
            if (!networkHelper.refreshConnectivity(true)) {
                null
            } else {
                // getOrNull turns a failed result into null.
                apiInterface.getEpubToken(sourceId).getOrNull()
            }
        }
    }
}
