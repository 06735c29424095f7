package app.playback

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.FileDataSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import app.bookmark.ProgressSyncManager
import app.billing.AnalyticsTracker
import app.billing.ImageSelector
import app.billing.PreferenceStore
import app.billing.SubscriptionUtils
import app.catalog.CurrentBookHelper
import app.stream.RandomAccessFileSource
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
import com.google.android.gms.internal.ads.c2_2
import com.google.android.gms.internal.ads.g72
import com.google.android.gms.internal.measurement.x5_2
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
    private val okHttpClient: uj.b1_2,
    private val apiInterface: ApiInterface,
    private val cache: s1.a_2,
    private val context: Context,
    private val trackingUtils: AnalyticsTracker,
    private val mediaSourceEventListener: LoadEventListener,
    private val handler: Handler,
    private val failureListener: a2.a_2,
) : h2.d0_2 {
    var book: Book? = null
    private val streamUrls: ArrayList<String> = ArrayList()
    private var adsEnabled: Boolean = true
    var isDownloaded: Boolean = false
    var host: String? = null
    private var switchCount = -1

    /**
     * These overrides ignore their arguments and return the same factory.
     */
    override fun a(provider: n3.e_2): h2.d0_2 {
        return this
    }

    override fun c(enabled: Boolean): h2.d0_2 {
        return this
    }

    override fun d(): h2.d0_2 {
        return this
    }

    fun createStreamMediaSource(mediaItem: l1.o0_2): b2.n_2 {
        val okHttpDataSourceFactory =
            le.m_2(okHttpClient)
        okHttpDataSourceFactory.e =
            SubscriptionUtils.lazyValue.value
        val headers = mutableMapOf<String, String>().apply {
            this["X-CLIENT-IDENTIFIER"] = "YOUR_CLIENT_IDENTIFIER"
            this["User-Agent"] = SubscriptionUtils.lazyValue.value
            this["X-FEATURES"] =
                "F_SHARD,FREE_BOOKS,V2_CATALOG,JWT_AUTH,SUB_ONEDAY,SHOW_UNPUBLISHED,-DESC_AGE"
            SubscriptionUtils.token?.let {
                this["X-APPSFLYER-UID"] = it
            }
            prefUtils.getAccessToken()?.let {
                this["X-AUTH-TOKEN"] = it
            }
            prefUtils.readValue(x5_2.r("pref_v2"))
                ?.let { this["X-AD-TOKEN"] = it }
        }
        val reqUtils =
            okHttpDataSourceFactory.c as r1.q_2
        // The headers are cleared and refilled inside one lock. This way a header missing from
        // this call, such as an access token that is no longer stored, is not carried over from an
        // earlier call.
        synchronized(reqUtils) {
            reqUtils.b = null
            reqUtils.a.clear()
            reqUtils.a.putAll(headers)
        }
        val factory = s1.d_2()

        factory.b = cache
        factory.e = okHttpDataSourceFactory
        val hlsMediaSource = HlsMediaSource.Factory(factory)
        hlsMediaSource.j = true
        val item = mediaItem
        return hlsMediaSource.b(item)
    }

    @Throws(BrokenHlsException::class, BrokenM4BException::class, NullDownloadedFormatException::class)
    fun createDownloadedMediaSource(book: Book, mediaItem: l1.o0_2): h2.a_2 {
        // An extra that is missing or empty and JSON that fails to parse both end in
        // NullDownloadedFormatException.
        val formatJson = mediaItem.d.I?.getString("format")
        if (formatJson.isNullOrEmpty()) throw NullDownloadedFormatException()
        val format = formatJson.runCatching {
            Gson().fromJson(formatJson, Book.DownloadableFormat::class.java)
        }.getOrNull()
        if (format == null) throw NullDownloadedFormatException()
        val file = book.getFormatFile(format, context, booksManager, prefUtils)
        // When the format file is missing, the item is the legacy playlist built in
        // handlePlaybackError. It is read directly from local files, with no key setup.
        return if (file.exists()) {
            when (format.type) {
                Book.DownloadableFormat.Type.MULTI_FILE_MP3 ->
                    try {
                        createProgressiveMediaSource(book, file, mediaItem)
                    } catch (e: BrokenM4BException) {
                        // A download that fails to open is deleted before the exception is
                        // rethrown, so the same broken copy is not opened again.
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
            HlsMediaSource.Factory(
                FileDataSource.Factory()
            ).apply {
                j = true
            }.b(mediaItem)
        }
    }

    @Throws(BrokenHlsException::class)
    private fun createHlsMediaSource(
        book: Book,
        file: File,
        mediaItem: l1.o0_2,
    ): b2.n_2 {
        // Any failure while reading the encrypted header becomes BrokenHlsException, which makes
        // the caller delete the download. The file handle is closed once the header has been read.
        val key = try {
            RandomAccessFile(file, "r").use {
                SubscriptionUtils.openEncryptedBook(RandomAccessFileSource(it), book, user, prefUtils)
            }
        } catch (e: Exception) {
            throw BrokenHlsException()
        }
        val password = SubscriptionUtils.deriveKey(book.id, prefUtils, user)
        val keyParams =
            c2_2(password, key.secondValue)
        val factory = g72(androidx.media3.session.u0_2(27, file, keyParams))
        val hlsMediaSource = HlsMediaSource.Factory(factory)
        hlsMediaSource.j = true
        val item = mediaItem
        return hlsMediaSource.b(item)
    }

    @Throws(BrokenM4BException::class)
    private fun createProgressiveMediaSource(
        book: Book,
        file: File,
        mediaItem: l1.o0_2,
    ): h2.b1_2 {
        val f =
            try {
                RandomAccessFile(file, "r").use {
                    SubscriptionUtils.openEncryptedBook(RandomAccessFileSource(it), book, user, prefUtils)
                }
            } catch (e: Exception) {
                throw BrokenM4BException()
            }
        val password = SubscriptionUtils.deriveKey(book.id, prefUtils, user)
        val keyParams =
            c2_2(password, f.secondValue)
        val factory = ea.a_2(
            16,
            androidx.media3.session.u0_2(27, file, keyParams)
        )
        val extractorFactory = a2.a_2(
            27,
            q2.n_2(),
        )
        val drmSessionManagerProvider = a2.l_2()
        val loadErrorHandlingPolicy = m2.j_2()
        // Fails with a NullPointerException if the item has no local configuration, before any
        // source is built.
        mediaItem.b!!
        val progressiveMediaSource = h2.b1_2(
            mediaItem,
            factory,
            extractorFactory,
            drmSessionManagerProvider.b(mediaItem),
            loadErrorHandlingPolicy,
            1048576,
            null,
        )
        return progressiveMediaSource
    }

    override fun b(mediaItem: l1.o0_2): h2.g0_2 {
        // The current book is looked up only when none is set. After that it stays cached in the
        // field until book is reassigned.
        if (book == null) book = currentBookHelper.getCurrentBook()
        val book = book
        return runCatching {
            // A "downloaded" flag in the item's extras always wins. Without it, the book counts as
            // downloaded only if the files are present and the user has a subscription, a free
            // period or a purchase. Otherwise the item is streamed. With no book and no flag the
            // value is null, which also streams.
            val isDownloaded = mediaItem.d.I?.getBoolean("downloaded", false)
                ?: book?.run {
                    isDownloaded(
                        context,
                        booksManager,
                        prefUtils
                    ) && (user.prefUtils.isSubscriptionActive() || isFreePeriodActive() || isPurchased())
                }
            val mediaSource: h2.a_2 =
                if (isDownloaded == true && book != null) createDownloadedMediaSource(book, mediaItem)
                else createStreamMediaSource(mediaItem)
            mediaSource.h(handler, mediaSourceEventListener)
            mediaSource
        }.onFailure {
            val controller = failureListener.c as MediaPlaybackController
            controller.playbackScope.launch(block = AnalyticsLogger(controller, it, null))
        }
            .getOrThrow()
    }

    suspend fun handlePlaybackError(error: PlaybackException?): l1.o0_2 = run {
        // Returns the next item to play after an error. A book must already be set.
        val book = book ?: throw NoBookException()
        if (isDownloaded) {
            val format = book.findDownloadedFormat(context, booksManager, prefUtils)
                ?: throw NullDownloadedFormatException()
            val file = book.getFormatFile(format, context, booksManager, prefUtils)
            // HLS items point at the playlist name inside the download. Other formats pass
            // Uri.EMPTY because their data source reads the format file directly.
            if (file.exists()) when (format.type) {
                Book.DownloadableFormat.Type.MULTI_FILE_MP3, Book.DownloadableFormat.Type.MULTI_FILE_M4B -> {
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
            // The list is refilled from the API only after every URL from the last fetch has been
            // used.
            if (streamUrls.isEmpty()) fetchStreamUrls(book)
            if (streamUrls.isEmpty()) throw EmptyStreamSourceException("Stream urls is empty")
            // switchCount starts at -1, and fetchStreamUrls resets it to -1, so the first URL
            // taken after a fetch is not logged. Every later call logs "Stream switched". For a
            // primary and two alternatives, the calls give 0 (no event), 1 (event) and 2 (event).
            // The fourth call finds the list empty, refetches and starts again at 0.
            if (++switchCount > 0) trackingUtils.apply {
                val params = defaultParams()
                params["product_id"] = book.id
                val errorMessage = error?.localizedMessage
                if (!errorMessage.isNullOrEmpty()) params["error"] = errorMessage
                val currentHost = host
                if (!currentHost.isNullOrEmpty()) params["host"] = currentHost
                logEvent("Stream switched", params)
            }
            // URLs are used in order, primary first, and each one is used once. host keeps the
            // host of the URL now playing, so the next "Stream switched" event reports the host
            // that failed.
            val str = streamUrls.removeAt(0)
            host = Uri.parse(str).host
            createMediaItem(this, book, str, downloaded = false)
        }
    }

    @Throws(EmptyStreamSourceException::class)
    private suspend fun fetchStreamUrls(book: Book) {
        // Checked in this order: purchase or subscription gives "hls", a free period gives "free",
        // ads give "ad", and anything else gives "preview".
        val quality =
            if (book.isPurchased() || user.prefUtils.isSubscriptionActive()) "hls"
            else if (book.isFreePeriodActive()) "free"
            else if (adsEnabled) "ad"
            else "preview"
        val result = apiInterface.getStreamUrl(book.id, quality)
        val liveStream = result.getOrNull()
            ?: throw EmptyStreamSourceException(result.exceptionOrNull()?.localizedMessage ?: "No response")
        // A response that is not successful is treated the same as an empty URL.
        val x = if (liveStream.isSuccess) liveStream.url else null
        if (x.isNullOrEmpty()) throw EmptyStreamSourceException("Empty stream source")
        switchCount = -1
        // The primary URL goes first; the alternatives are tried on later playback errors.
        streamUrls.clear()
        streamUrls.add(x)
        val list = liveStream.alternativeUrls
        if (list?.isNotEmpty() == true) streamUrls.addAll(list)
    }

    companion object {
        fun createMediaItem(
            host: StreamMediaSourceFactory,
            book: Book,
            streamUrl: String? = null,
            uri: Uri? = null,
            format: Book.DownloadableFormat? = null,
            downloaded: Boolean,
            legacy: Boolean = false,
        ): l1.o0_2 {
            val x = l1.q0_2()
            x.a = book.title
            x.b = book.getAuthorsString(host.context)
            // streamUrl takes precedence over uri. If both are null, the call throws.
            val b = if (streamUrl != null) l1.o0_2.d(streamUrl)
            else if (uri != null) l1.o0_2.c(uri)
            else throw IllegalArgumentException("Both url and uri are null")
            // Only the "format" and "downloaded" keys are read back by createDownloadedMediaSource
            // and b().
            x.H = Bundle().apply {
                streamUrl?.let { putString("url", it) }
                uri?.let { putString("uri", it.toString()) }
                format?.let { putString("format", Gson().toJson(it)) }
                putBoolean("legacy", legacy)
                putBoolean("downloaded", downloaded)
            }
            // Prefer the locally stored cover of the current book; otherwise point to the remote image.
            val bytes = host.book?.let {
                // decodeFile returns null for a missing or undecodable cover, and that falls
                // through to the remote image.
                BitmapFactory.decodeFile(
                    it.getCoverFile(
                        host.context,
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
            // An empty byte array also falls back to the remote image.
            if (bytes != null && bytes.isNotEmpty()) {
                x.b(bytes, 3)
            } else {
                x.m = ImageSelector.findImage(
                    book.images,
                    ImageType.LargeSquare
                )?.url?.let { Uri.parse(it) }
            }
            // Collections without a title are skipped. A book with no collections leaves this
            // null.
            x.c = book.seriesCollections?.mapNotNull { it.title }?.joinToString(", ")
            x.a = book.title
            x.q = false
            x.r = true
            x.G = 15
            return b.a().apply {
                // The book id is the media id, so items for the same book share an id.
                a = book.id.toString()
                k = l1.r0_2(x)
            }.a()
        }
    }
}
