/*
 * Builds Media3 media items and media sources for the audiobook chosen through setup, either from
 * a downloaded file or from streaming URLs fetched from the API. The player first calls the
 * suspending createMediaItem, which stores the format, download state and artwork in the item's
 * metadata extras; it then calls createMediaSource, which reads those extras back to pick an
 * encrypted HLS bundle, encrypted M4B, plain local playlist or cached network HLS source. The
 * book, the list of stream URLs and the retry counter are shared between these calls, so repeated
 * createMediaItem calls rotate through the URLs. release clears all of this state, and setup
 * always calls it first.
 */
package com.zenvivex.mirelia.infrastructure.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler

import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.FileDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.upstream.CmcdConfiguration
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.extractor.text.SubtitleParser

import cipher.CipherConfig

import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.Book.DownloadableFormat
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.infrastructure.mybooks.CurrentBookHelper
import com.zenvivex.mirelia.infrastructure.player.stream.BrokenHlsException
import com.zenvivex.mirelia.infrastructure.player.stream.BrokenM4BException
import com.zenvivex.mirelia.infrastructure.player.stream.EmptyStreamSourceException
import com.zenvivex.mirelia.infrastructure.player.stream.MissingMediaItemParamsException
import com.zenvivex.mirelia.infrastructure.player.stream.NoBookException
import com.zenvivex.mirelia.infrastructure.player.stream.NullDownloadedFormatException
import com.zenvivex.mirelia.infrastructure.storage.BooksManager
import com.zenvivex.mirelia.infrastructure.utils.ImageUtils
import com.zenvivex.mirelia.infrastructure.utils.LayoutUtils
import com.zenvivex.mirelia.infrastructure.utils.PrefUtils
import com.zenvivex.mirelia.infrastructure.utils.TrackingUtils
import com.zenvivex.mirelia.shared.ImageType

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext

import filesource.RandomAccessFileSource

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.RandomAccessFile

import javax.inject.Named

import okhttp3.OkHttpClient

import ru.mirelia.exoplayer.hlsbundle.ByteChannelDataSourceFactory
import ru.mirelia.exoplayer.hlsbundle.HlsBundleByteChannelDataSourceFactory

/**
 * The injected fields are shared per instance, and the listener, handler and failure callback are
 * supplied when the instance is created.
 */
@OptIn(UnstableApi::class)
class ContentLoader
    @AssistedInject
    constructor(
        private val booksManager: BooksManager,
        private val prefUtils: PrefUtils,
        private val currentBookHelper: CurrentBookHelper,
        private val user: User,
        @Named("player") private val okHttpClient: OkHttpClient,
        private val apiInterface: ApiInterface,
        private val cache: Cache,
        @ApplicationContext private val context: Context,
        private val trackingUtils: TrackingUtils,
        @Assisted private val mediaSourceEventListener: MediaSourceEventListener,
        @Assisted private val handler: Handler,
        @Assisted private val failureListener: FailureListener,
    ) : MediaSource.Factory {
        // Mutable
        private var book: Book? = null
        // Chosen by setup; it makes createMediaItem build a local item instead of fetching stream
        // URLs.
        private var isDownloaded = false
        // Host of the URL picked last time, reported with the next retry so tracking shows which
        // host failed.
        private var lastHost: String? = null
        // The first entry is the primary URL and the rest are alternatives; it is filled only by
        // fetchUrls and emptied by release.
        private val streamUrls = mutableListOf<String>()
        // Starts at -1 so that the first createMediaItem raises it to 0, picks index 0 and tracks
        // no retry.
        private var retryCounts = -1
        // Chooses between the "ad" and "preview" URL types when the book is neither free nor
        // covered by the user's access.
        private var isAdsMode: Boolean = true

        // Needs an item built by createMediaItem with downloaded = true, because the format key is
        // read only from its metadata extras.
        private fun createLocalMediaSource(
            book: Book,
            item: MediaItem,
        ): MediaSource {
            // A missing extras bundle, a missing key and an empty string all end in the same
            // exception.
            val formatStr =
                item.mediaMetadata.extras?.getString(METADATA_EXTRAS_FORMAT)
                    ?.takeIf { it.isNotEmpty() }
                    ?: throw NullDownloadedFormatException()
            val format =
                Book.DownloadableFormat.fromKey(formatStr)
                    ?: throw NullDownloadedFormatException()

            // The same existence check is made in createMediaItem, so an item built for a file
            // that exists reaches one of the encrypted branches here.
            val file = book.localFile(format, context, booksManager, prefUtils)
            return if (file.exists()) {
                // The HLS_BUNDLE type is decoded as an HLS playlist, and every other type is
                // treated as a single M4B file.
                if (format.type == DownloadableFormat.Type.HLS_BUNDLE) {
                    try {
                        encryptedHlsBundleMediaSource(book, file, item)
                    } catch (e: BrokenHlsException) {
                        // A download that cannot be opened is deleted before the exception is
                        // rethrown, so the next attempt no longer finds the file.
                        book.removeDownload(context, booksManager, prefUtils)
                        throw e
                    }
                } else {
                    try {
                        encryptedM4bMediaSource(book, file, item)
                    } catch (e: BrokenM4BException) {
                        book.removeDownload(context, booksManager, prefUtils)
                        throw e
                    }
                }
            } else {
                // This branch serves items whose URL is the absolute path of fileList.m3u8 in the
                // download directory, read as plain, unciphered files.
                HlsMediaSource
                    .Factory(FileDataSource.Factory())
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(item)
            }
        }

        // Streams over OkHttp through the shared cache, so segments already in the cache are read
        // from it before the network is used.
        private fun createStreamMediaSource(item: MediaItem): MediaSource {
            val httpFactory = OkHttpDataSource.Factory(okHttpClient)
            // Fixed headers and per-user headers are sent with every request; the optional ones
            // are added only when their getter returns a non-null value.
            val requestProperties =
                buildMap {
                    put("X-CLIENT-IDENTIFIER", "example_client_android")
                    put("User-Agent", LayoutUtils.BookAccessChecker.getUserAgent())
                    put("X-FEATURES", "F_SHARD,FREE_BOOKS,V2_CATALOG,JWT_AUTH,SUB_ONEDAY,SHOW_UNPUBLISHED")
                    LayoutUtils.BookAccessChecker.getAppsFlyerUid()?.let { put("X-APPSFLYER-UID", it) }
                    prefUtils.getAuthToken()?.let { put("X-AUTH-TOKEN", it) }
                    prefUtils.getAdToken()?.let { put("X-AD-TOKEN", it) }

                    LayoutUtils.BookAccessChecker.getDeviceId()?.let { put("X-DEVICE-ID", it) }
                }
            // The user agent is set both on the factory and in the header map, so both paths carry
            // the same value.
            httpFactory.setUserAgent(LayoutUtils.BookAccessChecker.getUserAgent())
            httpFactory.setDefaultRequestProperties(requestProperties)
            val cacheFactory =
                CacheDataSource
                    .Factory()
                    .setCache(cache)
                    .setUpstreamDataSourceFactory(httpFactory)
            // Chunkless preparation lets HLS prepare from the playlist's attributes without first
            // loading media segments.
            return HlsMediaSource
                .Factory(cacheFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(item)
        }

        // The file is opened only to read the stream header, and use closes it once
        // createAudioStream returns; only its iv is kept, and the data source factory is given the
        // File itself.
        private fun encryptedHlsBundleMediaSource(
            book: Book,
            file: File,
            item: MediaItem,
        ): MediaSource {
            val audioStream =
                try {
                    RandomAccessFile(file, "r").use { fh ->
                        val source = RandomAccessFileSource(fh)
                        LayoutUtils.BookAccessChecker.createAudioStream(
                            source,
                            book,
                            user,
                            prefUtils,
                        )
                    }
                } catch (_: Exception) {
                    // Any failure while reading the header, whatever its type, is reported as
                    // BrokenHlsException so that createLocalMediaSource can delete the download.
                    throw BrokenHlsException()
                }
            // The key comes from the book id, the preferences and the user, and the iv comes from
            // the file's own header, so a file can only be decrypted with the header it was
            // written with.
            val dataSourceFactory =
                HlsBundleByteChannelDataSourceFactory.cipheredHlsBundleDataSource(
                    file,
                    CipherConfig.Params(
                        secretKey = LayoutUtils.BookAccessChecker.cipherKey(book.id, prefUtils, user),
                        iv = audioStream.iv,
                    ),
                    100,
                )
            return HlsMediaSource
                .Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(item)
        }

        // Works the same way as encryptedHlsBundleMediaSource, but the whole file is decoded as
        // one progressive stream.
        private fun encryptedM4bMediaSource(
            book: Book,
            file: File,
            item: MediaItem,
        ): MediaSource {
            val audioStream =
                try {
                    RandomAccessFile(file, "r").use { fh ->
                        val source = RandomAccessFileSource(fh)
                        LayoutUtils.BookAccessChecker.createAudioStream(
                            source,
                            book,
                            user,
                            prefUtils,
                        )
                    }
                } catch (_: Exception) {
                    // Mapped to BrokenM4BException, which makes createLocalMediaSource remove the
                    // download.
                    throw BrokenM4BException()
                }
            val dataSourceFactory =
                ByteChannelDataSourceFactory.cipheredFileDataSource(
                    file,
                    CipherConfig.Params(
                        secretKey = LayoutUtils.BookAccessChecker.cipherKey(book.id, prefUtils, user),
                        iv = audioStream.iv,
                    ),
                    100,
                )
            // A progressive source is used because the decrypted file is a single container rather
            // than a playlist.
            return ProgressiveMediaSource
                .Factory(dataSourceFactory)
                .createMediaSource(item)
        }

        // The URL type is chosen in this order: paid-only or subscribed gives "hls", otherwise a
        // free book gives "free", otherwise ads mode gives "ad" and anything else gives "preview".
        private suspend fun fetchUrls(book: Book) {
            val urlType =
                if (book.isPaidOnly || user.isSubscribed()) {
                    "hls"
                } else {
                    if (book.isFree) {
                        "free"
                    } else {
                        if (isAdsMode) {
                            "ad"
                        } else {
                            "preview"
                        }
                    }
                }
            // A failed result becomes EmptyStreamSourceException carrying the error message, or
            // "No response" when there is none.
            val result = apiInterface.getMediaUrl(id = book.id, urlType = urlType)
            val urls =
                result.getOrNull()
                    ?: throw EmptyStreamSourceException(result.exceptionOrNull()?.localizedMessage ?: "No response")
            // The URL counts only when isReady is exactly true; a null or false flag is treated
            // like a missing URL.
            val streamUrl = urls.url.takeIf { urls.isReady == true }
            if (streamUrl.isNullOrEmpty()) {
                throw EmptyStreamSourceException("Empty stream source")
            } else {
                // The retry counter is reset together with the list, so index 0, the primary URL,
                // is used first again.
                retryCounts = -1
                streamUrls.clear()
                streamUrls.add(streamUrl)
                if (!urls.alternatives.isNullOrEmpty()) {
                    streamUrls.addAll(urls.alternatives)
                }
            }
        }

        // Reads the field book rather than a parameter, and returns null when there is no book, no
        // artwork file or the image cannot be decoded.
        private fun loadArtworkData(): ByteArray? {
            val bk = book ?: return null
            val file = bk.artworkFile(context, booksManager, prefUtils) ?: return null
            val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return null
            // The cover is re-encoded as JPEG at quality 80 before it is embedded in the metadata.
            return ByteArrayOutputStream().use { stream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
                stream.toByteArray()
            }
        }

        // Each call after the first on the same URL list counts as a retry: with two URLs [a, b],
        // the calls use index 0 (a, not tracked), then 1 (b, tracked with a's host), then 0 again.
        suspend fun createMediaItem(playbackError: PlaybackException?): MediaItem {
            val bk =
                book
                    ?: throw NoBookException()
            // Downloaded books return here, so they never fetch URLs or change the retry counter.
            if (isDownloaded) {
                val format =
                    bk.downloadedFormat(context, booksManager, prefUtils)
                        ?: throw NullDownloadedFormatException()
                return if (bk.localFile(format, context, booksManager, prefUtils).exists()) {
                    if (format.type == DownloadableFormat.Type.HLS_BUNDLE) {
                        // The playlist name is relative; the bundle file is found again in
                        // createLocalMediaSource from the format stored in the extras.
                        createMediaItem(bk, url = "fileList.m3u8", format = format, downloaded = true)
                    } else {
                        // The empty URI carries no location, since the M4B file is resolved from
                        // the format when the source is created.
                        createMediaItem(bk, uri = Uri.EMPTY, format = format, downloaded = true)
                    }
                } else {
                    // When the file for the format is missing, the item points at the playlist in
                    // the download directory and is marked legacy.
                    createMediaItem(
                        bk,
                        url =
                            File(
                                bk.downloadDirectory(
                                    context,
                                    booksManager,
                                    prefUtils,
                                ),
                                "fileList.m3u8",
                            ).absolutePath,
                        format = format,
                        legacy = true,
                        downloaded = true,
                    )
                }
            }
            // URLs are fetched only once per setup; later calls reuse the list, which is what
            // allows rotating to alternatives on retries.
            if (streamUrls.isEmpty()) {
                fetchUrls(bk)
            }
            // This guards the modulo below against division by zero.
            if (streamUrls.isEmpty()) {
                throw EmptyStreamSourceException("Stream urls is empty")
            }
            if (++retryCounts > 0) {
                trackingUtils.trackRetry(bk.id, playbackError?.localizedMessage, lastHost)
            }
            val url = streamUrls[retryCounts % streamUrls.size]
            lastHost = Uri.parse(url).host
            return createMediaItem(bk, url = url, downloaded = false)
        }

        // Called by the player for each item; if setup has not run, the book falls back to the
        // helper's current book.
        override fun createMediaSource(mediaItem: MediaItem): MediaSource {
            if (book == null) {
                book = currentBookHelper.getCurrentBook()
            }
            val book = book ?: throw MissingMediaItemParamsException()

            try {
                // When extras exist, a missing key counts as false; the access check on the book's
                // download state is used only when the item has no extras at all.
                val downloaded =
                    mediaItem.mediaMetadata.extras?.getBoolean(METADATA_EXTRAS_DOWNLOADED, false)
                        ?: (
                            book.isDownloaded(context, booksManager, prefUtils) &&
                                (user.isSubscribed() || book.isFree || book.isPaidOnly)
                        )
                val mediaSource =
                    if (downloaded) {
                        createLocalMediaSource(book, mediaItem)
                    } else {
                        createStreamMediaSource(mediaItem)
                    }
                // The listener is attached on every path, so local and streamed sources report
                // their events the same way.
                mediaSource.addEventListener(handler, mediaSourceEventListener)
                return mediaSource
            } catch (error: Throwable) {
                failureListener.onFailure(error)
                throw error
            }
        }

        // Only HLS and progressive sources are ever built, whatever the requested type.
        override fun getSupportedTypes(): IntArray = intArrayOf(C.CONTENT_TYPE_DASH, C.CONTENT_TYPE_SS, C.CONTENT_TYPE_HLS, C.CONTENT_TYPE_RTSP, C.CONTENT_TYPE_OTHER)

        // The DRM provider is ignored, and the same instance is returned so calls can be chained.
        override fun setDrmSessionManagerProvider(drmSessionManagerProvider: DrmSessionManagerProvider): MediaSource.Factory = this

        // The policy is not stored; the sources built here keep their factories' defaults.
        override fun setLoadErrorHandlingPolicy(loadErrorHandlingPolicy: LoadErrorHandlingPolicy): MediaSource.Factory = this

        // True whenever any URL is held, even a single primary URL with no alternatives.
        fun isAlternativeStreamAvailable(): Boolean = streamUrls.isNotEmpty()

        // Restores every field to its initial value, including isAdsMode back to true and the
        // retry counter back to -1.
        fun release() {
            book = null
            isDownloaded = false
            isAdsMode = true
            streamUrls.clear()
            lastHost = null
            retryCounts = -1
        }

        // release runs first so that URLs and retry state from an earlier book are never reused
        // for this one.
        fun setup(
            book: Book,
            isDownloaded: Boolean,
            isAdsMode: Boolean,
        ) {
            release()
            this.book = book
            this.isDownloaded = isDownloaded
            this.isAdsMode = isAdsMode
        }

        // At least one of url and uri must be non-null; url wins when both are given, and both are
        // still written to the extras.
        private fun createMediaItem(
            book: Book,
            url: String? = null,
            uri: Uri? = null,
            format: DownloadableFormat? = null,
            legacy: Boolean = false,
            downloaded: Boolean,
        ): MediaItem {
            val metadataBuilder =
                MediaMetadata
                    .Builder()
                    .setTitle(book.title)
                    .setArtist(book.authorsAsString(context))
            val playerItemBuilder =
                if (url != null) {
                    MediaItem.fromUri(url)
                } else if (uri != null) {
                    MediaItem.fromUri(uri)
                } else {
                    throw IllegalArgumentException("Both url and uri are null")
                }
            val extras = Bundle()
            if (url != null) {
                extras.putString(METADATA_EXTRAS_URL, url)
            }
            if (uri != null) {
                extras.putString(METADATA_EXTRAS_URI, uri.toString())
            }
            // The format key is written only when a format is given, so streamed items carry none
            // and cannot take the local path in createLocalMediaSource.
            format?.let {
                extras.putString(METADATA_EXTRAS_FORMAT, it.key)
            }
            extras.putBoolean(METADATA_EXTRAS_LEGACY, legacy)
            extras.putBoolean(METADATA_EXTRAS_DOWNLOADED, downloaded)
            metadataBuilder.setExtras(extras)
            // Embedded cover bytes take priority; the large square image URL is used only when no
            // non-empty local artwork exists, and the artwork URI is set to null if that image is
            // missing too.
            loadArtworkData()?.takeIf { it.isNotEmpty() }?.let { artworkData ->
                metadataBuilder.setArtworkData(artworkData, MediaMetadata.PICTURE_TYPE_FRONT_COVER)
            } ?: run {
                val squareImage = ImageUtils.findImage(book.images, ImageType.LargeSquare)?.url
                metadataBuilder.setArtworkUri(squareImage?.let { Uri.parse(it) })
            }
            // Collection names are joined with commas, null names are skipped, and the album title
            // is null when the book has no collections.
            metadataBuilder.setAlbumTitle(
                book.collections
                    ?.mapNotNull {
                        it.name
                    }?.joinToString(", "),
            )
            metadataBuilder.setTitle(book.title)
            metadataBuilder.setIsBrowsable(false)
            metadataBuilder.setIsPlayable(true)
            metadataBuilder.setMediaType(MediaMetadata.MEDIA_TYPE_AUDIO_BOOK)
            // The media id is the book id, so every item built for one book, whether local or
            // streamed, shares the same id.
            val playerItem =
                playerItemBuilder
                    .buildUpon()
                    .setMediaId(book.id.toString())
                    .setMediaMetadata(metadataBuilder.build())
                    .build()
            return playerItem
        }

        // The CMCD configuration is not applied; the same instance is returned.
        override fun setCmcdConfigurationFactory(cmcdConfigurationFactory: CmcdConfiguration.Factory): MediaSource.Factory = this

        // The subtitle parser factory is ignored as well, since only audio is loaded.
        override fun setSubtitleParserFactory(subtitleParserFactory: SubtitleParser.Factory): MediaSource.Factory = this

        // Receives any error thrown while a media source is created, before it is rethrown to the
        // player.
        interface FailureListener {
            fun onFailure(error: Throwable)
        }

        // Keys of the metadata extras bundle, written in createMediaItem and read back when media
        // sources are created.
        companion object {
            private const val METADATA_EXTRAS_URI = "uri"
            private const val METADATA_EXTRAS_URL = "url"
            private const val METADATA_EXTRAS_FORMAT = "format"
            private const val METADATA_EXTRAS_LEGACY = "legacy"
            private const val METADATA_EXTRAS_DOWNLOADED = "downloaded"
        }
    }
