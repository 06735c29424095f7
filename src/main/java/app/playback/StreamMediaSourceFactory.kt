/*
 * Turns a book's media items into Media3 sources, and builds a new item to play after a playback
 * error. createMediaSource reads the item's "downloaded" extra, or else the book's download and
 * entitlement state, to choose between two paths: an HLS stream fetched with OkHttp through the
 * cache, or a local encrypted file played as HLS or progressive media. handlePlaybackError returns
 * either a local item for a downloaded book or the next URL from a queue that fetchStreamUrls
 * fills. createMediaItem stores the url, uri, format, legacy and downloaded extras that the source
 * builders later read back, so the extra keys on both sides must match.
 */
package app.playback

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.datasource.FileDataSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import app.bookmark.ProgressSyncManager
import app.billing.AnalyticsTracker
import app.billing.ImageSelector
import app.billing.PreferenceStore
import app.billing.SubscriptionUtils
import app.catalog.CurrentBookHelper
import app.io.SeekableFileChannel
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.player.MediaPlaybackController
import com.zenvivex.mirelia.infrastructure.player.stream.BrokenHlsException
import com.zenvivex.mirelia.infrastructure.player.stream.BrokenM4BException
import com.zenvivex.mirelia.infrastructure.player.stream.EmptyStreamSourceException
import com.zenvivex.mirelia.infrastructure.player.stream.NoBookException
import com.zenvivex.mirelia.infrastructure.player.stream.NullDownloadedFormatException
import com.zenvivex.mirelia.shared.ImageType
import app.bundle.BundleChannelSource
import app.bundle.CipherParams
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile

/**
 * Builds media sources and media items for streamed and downloaded books.
 */
class StreamMediaSourceFactory(
    private val booksManager: ProgressSyncManager,
    private val prefUtils: PreferenceStore,
    private val currentBookHelper: CurrentBookHelper,
    private val user: User,
    private val okHttpClient: okhttp3.OkHttpClient,
    private val apiInterface: ApiInterface,
    private val cache: Cache,
    private val context: Context,
    private val trackingUtils: AnalyticsTracker,
    private val mediaSourceEventListener: MediaSourceEventListener,
    private val handler: Handler,
    private val failureListener: MediaPlaybackController,
) : MediaSource.Factory {
    /**
     * Current book, filled from currentBookHelper on the first createMediaSource call that finds
     * it null. handlePlaybackError needs it, and createMediaItem takes its cover art from this
     * book rather than from its own book argument.
     */
    var book: Book? = null
    /**
     * Queue of stream URLs with the primary URL first. handlePlaybackError removes one URL per
     * call, and the queue is refilled only once it is empty.
     */
    val streamUrls: ArrayList<String> = ArrayList()
    private var adsEnabled: Boolean = true
    /**
     * Read by handlePlaybackError to choose between rebuilding a local item and moving to the next
     * stream URL. The shown code never sets it.
     */
    var isDownloaded: Boolean = false
    var isStreamable: Boolean = true
    val items: ArrayList<MediaItem> = ArrayList()
    var currentIndex: Int = -1
    var currentItem: MediaItem? = null
    /**
     * Host of the URL most recently taken from the queue. It is reported with the next switch
     * event, so it names the host that failed.
     */
    var host: String? = null
    /**
     * Starts at -1 and is reset to -1 on each fetch, so the first URL taken after a fetch raises
     * it to 0 without an event, and each later take raises it above 0 and sends "Stream switched".
     */
    private var switchCount = -1

    override fun setDrmSessionManagerProvider(provider: DrmSessionManagerProvider): MediaSource.Factory {
        return this
    }

    override fun experimentalParseSubtitlesDuringExtraction(enabled: Boolean): MediaSource.Factory {
        return this
    }

    override fun setLoadErrorHandlingPolicy(policy: LoadErrorHandlingPolicy): MediaSource.Factory {
        return this
    }

    /**
     * Covers the two kinds of source built here: HLS, for streams and downloaded playlists, and
     * other, for progressive local files.
     */
    override fun getSupportedTypes(): IntArray = intArrayOf(C.CONTENT_TYPE_HLS, C.CONTENT_TYPE_OTHER)

    /**
     * Every segment and playlist request goes through CacheDataSource, so data already in the
     * cache is served from there and only missing ranges go to the OkHttp upstream with the
     * headers below.
     */
    fun createStreamMediaSource(mediaItem: MediaItem): MediaSource {
        val okHttpDataSourceFactory =
            OkHttpDataSource.Factory(okHttpClient)
        okHttpDataSourceFactory.setUserAgent(
            SubscriptionUtils.userAgent)
        val headers = mutableMapOf<String, String>().apply {
            this["X-CLIENT-IDENTIFIER"] = "YOUR_CLIENT_IDENTIFIER"
            this["User-Agent"] = SubscriptionUtils.userAgent
            this["X-FEATURES"] =
                "F_SHARD,FREE_BOOKS,V2_CATALOG,JWT_AUTH,SUB_ONEDAY,SHOW_UNPUBLISHED,-DESC_AGE"
            // Optional headers are added only when a value exists, so a missing token leaves the
            // header out rather than sending it empty.
            SubscriptionUtils.token?.let {
                this["X-APPSFLYER-UID"] = it
            }
            prefUtils.getAccessToken()?.let {
                this["X-AUTH-TOKEN"] = it
            }
            (prefUtils.readValue(stringPreferencesKey("pref_v2")) as String?)
                ?.let { this["X-AD-TOKEN"] = it }
        }
        // The default request properties are replaced as a whole, so a header missing from this
        // call, such as an access token that is no longer stored, is not carried over from an
        // earlier call.
        okHttpDataSourceFactory.setDefaultRequestProperties(headers)
        val factory = CacheDataSource.Factory()

        factory.setCache(cache)
        factory.setUpstreamDataSourceFactory(okHttpDataSourceFactory)
        val hlsMediaSource = HlsMediaSource.Factory(factory)
        // Lets HLS preparation use playlist attributes instead of loading media chunks first.
        hlsMediaSource.setAllowChunklessPreparation(true)
        val item = mediaItem
        return hlsMediaSource.createMediaSource(item)
    }

    @Throws(BrokenHlsException::class, BrokenM4BException::class, NullDownloadedFormatException::class)
    fun createDownloadedMediaSource(book: Book, mediaItem: MediaItem): MediaSource {
        // The format is stored as Gson JSON by createMediaItem. A missing, empty or unparsable
        // value ends in NullDownloadedFormatException.
        val formatJson = mediaItem.mediaMetadata.extras?.getString("format")
        if (formatJson.isNullOrEmpty()) throw NullDownloadedFormatException()
        val format = formatJson.runCatching {
            Gson().fromJson(formatJson, Book.DownloadableFormat::class.java)
        }.getOrNull()
        if (format == null) throw NullDownloadedFormatException()
        val file = book.getFormatFile(format, context, booksManager, prefUtils)
        // When the format file is missing, the item's URI is treated as a playlist on local
        // storage. The legacy items from handlePlaybackError carry such a path under the book
        // directory.
        return if (file.exists()) {
            when (format.type) {
                Book.DownloadableFormat.Type.MULTI_FILE_MP3 ->
                    try {
                        createProgressiveMediaSource(book, file, mediaItem)
                    } catch (e: BrokenM4BException) {
                        // A file whose header cannot be opened leads to the book's download being
                        // deleted before the error is rethrown, so the next attempt finds no file
                        // and takes another path.
                        book.delete(context, booksManager, prefUtils)
                        throw e
                    }

                Book.DownloadableFormat.Type.MULTI_FILE_M4B ->
                    try {
                        createProgressiveMediaSource(book, file, mediaItem)
                    } catch (e: BrokenM4BException) {
                        book.delete(context, booksManager, prefUtils)
                        throw e
                    }

                Book.DownloadableFormat.Type.HLS ->
                    try {
                        createHlsMediaSource(book, file, mediaItem)
                    } catch (e: BrokenHlsException) {
                        book.delete(context, booksManager, prefUtils)
                        throw e
                    }

                // Every other format, including an unknown one, is played as a single encrypted file.
                else ->
                    try {
                        createProgressiveMediaSource(book, file, mediaItem)
                    } catch (e: BrokenM4BException) {
                        book.delete(context, booksManager, prefUtils)
                        throw e
                    }
            }
        } else {
            // Reads the playlist and its segments straight from disk with no decryption or cache.
            HlsMediaSource.Factory(
                FileDataSource.Factory()
            ).apply {
                setAllowChunklessPreparation(true)
            }.createMediaSource(mediaItem)
        }
    }

    @Throws(BrokenHlsException::class)
    private fun createHlsMediaSource(
        book: Book,
        file: File,
        mediaItem: MediaItem,
    ): MediaSource {
        // The header is read over a read-only channel that use closes afterwards. Every failure,
        // whatever its type, becomes BrokenHlsException so that the caller deletes the download.
        val key = try {
            RandomAccessFile(file, "r").use {
                SubscriptionUtils.openEncryptedBook(SeekableFileChannel(it), book, user, prefUtils)
            }
        } catch (e: Exception) {
            throw BrokenHlsException()
        }
        // The decryption parameters pair the key derived from the book id and user with the second
        // value read from the file's header.
        val password = SubscriptionUtils.deriveKey(book.id, prefUtils, user)
        val keyParams =
            CipherParams(password, key.getSecondValue())
        // The resulting data source factory decrypts the bundle while HLS reads the playlist and
        // segments from it.
        val factory = BundleChannelSource(file, keyParams).hlsBundleFactory()
        val hlsMediaSource = HlsMediaSource.Factory(factory)
        hlsMediaSource.setAllowChunklessPreparation(true)
        val item = mediaItem
        return hlsMediaSource.createMediaSource(item)
    }

    @Throws(BrokenM4BException::class)
    private fun createProgressiveMediaSource(
        book: Book,
        file: File,
        mediaItem: MediaItem,
    ): MediaSource {
        // Same header check as the HLS path, but a failure becomes BrokenM4BException, which each
        // progressive branch of createDownloadedMediaSource catches.
        val f =
            try {
                RandomAccessFile(file, "r").use {
                    SubscriptionUtils.openEncryptedBook(SeekableFileChannel(it), book, user, prefUtils)
                }
            } catch (e: Exception) {
                throw BrokenM4BException()
            }
        val password = SubscriptionUtils.deriveKey(book.id, prefUtils, user)
        val keyParams =
            CipherParams(password, f.getSecondValue())
        val factory = BundleChannelSource(file, keyParams).fileFactory()
        // Throws a NullPointerException before any source is built when the item has no URI
        // configuration. Items made by createMediaItem always have one, since they come from
        // MediaItem.fromUri.
        mediaItem.localConfiguration!!
        // DefaultExtractorsFactory detects the container from the decrypted bytes. The loader
        // checks whether to keep loading after every 1048576 bytes, which is 1 MiB.
        val progressiveMediaSource = ProgressiveMediaSource.Factory(factory, DefaultExtractorsFactory())
            .setContinueLoadingCheckIntervalBytes(1048576)
            .createMediaSource(mediaItem)
        return progressiveMediaSource
    }

    override fun createMediaSource(mediaItem: MediaItem): MediaSource {
        if (book == null) book = currentBookHelper.getCurrentBook()
        val book = book
        return runCatching {
            // An explicit "downloaded" extra takes precedence. Without one, the item counts as
            // downloaded only if the book is stored locally and the user has a subscription, a
            // free period or a purchase. A null book yields null, which selects streaming.
            val isDownloaded = mediaItem.mediaMetadata.extras?.takeIf { it.containsKey("downloaded") }
                ?.getBoolean("downloaded", false)
                ?: book?.run {
                    isDownloaded(
                        context,
                        booksManager,
                        prefUtils
                    ) && (user.prefUtils.isSubscriptionActive || isFreePeriodActive() || isPurchased())
                }
            val mediaSource: MediaSource =
                if (isDownloaded == true && book != null) createDownloadedMediaSource(book, mediaItem)
                else createStreamMediaSource(mediaItem)
            // The listener is attached on both paths, so load events from every source reach the
            // shared handler.
            mediaSource.addEventListener(handler, mediaSourceEventListener)
            mediaSource
        }.onFailure {
            val controller = failureListener
            // The failure is tracked as a load error of the current book.
            controller.playbackScope.launch {
                // Inside this lambda, it is the failure and b is the book. No event is sent when
                // there is no book, and the exception is rethrown either way.
                book?.let { b -> controller.trackingUtils.trackLoadError(it.message ?: "Unknown error", controller.user, b.id) }
            }
        }
            .getOrThrow()
    }

    /**
     * Returns the item to play next, and the caller has to rebuild the source from it.
     * NoBookException is thrown when no book has been set.
     */
    suspend fun handlePlaybackError(error: PlaybackException?): MediaItem = run {
        val book = book ?: throw NoBookException()
        if (isDownloaded) {
            // A downloaded book with no stored format fails with NullDownloadedFormatException
            // instead of falling back to streaming.
            val format = book.findDownloadedFormat(context, booksManager, prefUtils)
                ?: throw NullDownloadedFormatException()
            val file = book.getFormatFile(format, context, booksManager, prefUtils)
            if (file.exists()) when (format.type) {
                Book.DownloadableFormat.Type.MULTI_FILE_MP3, Book.DownloadableFormat.Type.MULTI_FILE_M4B -> {
                    // Progressive items carry Uri.EMPTY plus the format JSON.
                    // createDownloadedMediaSource finds the real file from the format rather than
                    // from the URI.
                    createMediaItem(
                        this,
                        book,
                        uri = Uri.EMPTY,
                        format = format,
                        downloaded = true,
                        legacy = false
                    )

                }

                Book.DownloadableFormat.Type.HLS -> {
                    // The relative playlist name becomes the item URI. The encrypted bundle source
                    // opened for the HLS format resolves it.
                    createMediaItem(
                        this,
                        book,
                        "fileList.m3u8",
                        format = format,
                        downloaded = true,
                        legacy = false
                    )
                }

                else -> {
                    createMediaItem(
                        this,
                        book,
                        uri = Uri.EMPTY,
                        format = format,
                        downloaded = true,
                        legacy = false
                    )
                }
            } else File(book.getDirectory(context, booksManager, prefUtils), "fileList.m3u8")
                .absolutePath.run {
                    createMediaItem(
                        this@StreamMediaSourceFactory,
                        book,
                        this,
                        format = format,
                        downloaded = true,
                        legacy = true
                    )
                }
        } else {
            // The queue is refilled only when it is empty, so alternatives are used up before the
            // server is asked again. A fetch also resets switchCount, which keeps the first URL
            // after a refetch from being reported.
            if (streamUrls.isEmpty()) fetchStreamUrls(book)
            if (streamUrls.isEmpty()) throw EmptyStreamSourceException("Stream urls is empty")
            // Example: after a fetch the count is -1. The first error raises it to 0, sends
            // nothing and takes the primary URL. The second error raises it to 1 and reports the
            // switch away from the primary host.
            if (++switchCount > 0) trackingUtils.apply {
                val params = getCommonParams()
                params["product_id"] = book.id
                val errorMessage = error?.localizedMessage
                if (!errorMessage.isNullOrEmpty()) params["error"] = errorMessage
                val currentHost = host
                if (!currentHost.isNullOrEmpty()) params["host"] = currentHost
                sendEvent("Stream switched", params)
            }
            // The URL is consumed, so a URL that fails is not retried until a later fetch returns
            // it again.
            val str = streamUrls.removeAt(0)
            host = Uri.parse(str).host
            createMediaItem(this, book, str, downloaded = false)
        }
    }

    @Throws(EmptyStreamSourceException::class)
    private suspend fun fetchStreamUrls(book: Book) {
        // The first matching entitlement picks the quality: purchase or subscription gives "hls",
        // then free period gives "free", then ads give "ad", and anything else gives "preview".
        val quality =
            if (book.isPurchased() || user.prefUtils.isSubscriptionActive) "hls"
            else if (book.isFreePeriodActive()) "free"
            else if (adsEnabled) "ad"
            else "preview"
        val result = apiInterface.getStreamUrl(book.id, quality)
        // A failed call and an unsuccessful or empty response both end in
        // EmptyStreamSourceException. The queue keeps its contents in those cases.
        val liveStream = result.getOrNull()
            ?: throw EmptyStreamSourceException(result.exceptionOrNull()?.localizedMessage ?: "No response")
        val x = if (liveStream.isSuccess) liveStream.url else null
        if (x.isNullOrEmpty()) throw EmptyStreamSourceException("Empty stream source")
        switchCount = -1
        // The primary URL goes first; the alternatives are tried on later playback errors.
        streamUrls.clear()
        streamUrls.add(x)
        val list = liveStream.alternativeUrls
        // Alternative URLs are added after the primary URL in server order. A null or empty list
        // leaves only the primary URL.
        if (list?.isNotEmpty() == true) streamUrls.addAll(list)
    }

    companion object {
        /**
         * The stream URL takes precedence over the URI, and at least one of them is required. Each
         * item gets the book id as its media id, so all items of a book share one id.
         */
        fun createMediaItem(
            host: StreamMediaSourceFactory,
            book: Book,
            streamUrl: String? = null,
            uri: Uri? = null,
            format: Book.DownloadableFormat? = null,
            downloaded: Boolean,
            legacy: Boolean = false,
        ): MediaItem {
            val x = MediaMetadata.Builder()
            x.setTitle(book.title)
            x.setArtist(book.getAuthorsString(host.context))
            val b = if (streamUrl != null) MediaItem.fromUri(streamUrl)
            else if (uri != null) MediaItem.fromUri(uri)
            else throw IllegalArgumentException("Both url and uri are null")
            // These extras are the only state that createMediaSource and
            // createDownloadedMediaSource receive about the item, and format is present only when
            // one was passed.
            x.setExtras(Bundle().apply {
                streamUrl?.let { putString("url", it) }
                uri?.let { putString("uri", it.toString()) }
                format?.let { putString("format", Gson().toJson(it)) }
                putBoolean("legacy", legacy)
                putBoolean("downloaded", downloaded)
            })
            // Prefer the locally stored cover of the current book; otherwise point to the remote image.
            val bytes = host.book?.let {
                BitmapFactory.decodeFile(
                    it.getCoverFile(
                        host.context as ContextWrapper,
                        host.booksManager,
                        host.prefUtils
                    ).absolutePath
                )
            }?.let {
                ByteArrayOutputStream().use { byteArrayOutputStream ->
                    it.compress(
                        Bitmap.CompressFormat.JPEG,
                        80,
                        byteArrayOutputStream
                    )
                    byteArrayOutputStream.toByteArray()
                }
            }
            if (bytes != null && bytes.isNotEmpty()) {
                x.setArtworkData(bytes, 3)
            } else {
                x.setArtworkUri(ImageSelector.findImage(
                    book.images,
                    ImageType.LargeSquare
                )?.url?.let { Uri.parse(it) })
            }
            // Series titles are joined with commas, titles that are null are skipped, and a book
            // without collections leaves the album title null.
            x.setAlbumTitle(book.seriesCollections?.mapNotNull { it.title }?.joinToString(", "))
            x.setTitle(book.title)
            x.setIsBrowsable(false)
            x.setIsPlayable(true)
            x.setMediaType(15)
            return b.buildUpon().apply {
                setMediaId(book.id.toString())
                setMediaMetadata(x.build())
            }.build()
        }
    }
}
