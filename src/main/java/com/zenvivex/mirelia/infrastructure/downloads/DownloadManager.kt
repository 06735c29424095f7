/*
 * Runs as a started foreground service that downloads books, one coroutine per book, encrypting
 * each book file as it is written and then fetching its chapter list and images. onStartCommand
 * parses the book from the intent, records it in downloadBooks and its Job in downloadJobs under
 * the book id, starts the foreground notification and takes a Wi-Fi lock. Each job calls
 * downloadBook, and on success calls downloadChapters, downloadImages and cache.moveToEnd. It then
 * broadcasts a per-book finished intent on the main thread and passes its own job to finishJob.
 * finishJob also handles cancel broadcasts and repeated requests, and when no job remains it
 * releases the lock and stops the service.
 */
package com.zenvivex.mirelia.infrastructure.downloads

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import android.util.SparseArray
import androidx.core.app.NotificationCompat
import androidx.core.util.valueIterator
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.bookmark.ProgressSyncManager
import app.catalog.LocalCollection
import com.zenvivex.mirelia.R
import com.zenvivex.mirelia.infrastructure.api.ApiInterface
import com.zenvivex.mirelia.infrastructure.models.Book
import com.zenvivex.mirelia.infrastructure.models.ChaptersListResponse
import com.zenvivex.mirelia.infrastructure.models.Image
import com.zenvivex.mirelia.infrastructure.models.MediaUrlResponse
import com.zenvivex.mirelia.infrastructure.models.User
import com.zenvivex.mirelia.shared.ImageType
import com.zenvivex.mirelia.ui.MainActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import androidx.media3.datasource.AesFlushingCipher as ChunkCipher
import dagger.hilt.android.AndroidEntryPoint
import app.download.DownloadCompletion
import download.ImageDownloadResult
import java.io.BufferedInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.Locale
import javax.inject.Inject
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import app.session.SessionToken
import app.billing.ImageSelector
import app.billing.Logger2
import app.billing.PreferenceStore
import app.billing.SubscriptionUtils

/**
 * Hilt injects the fields below during super.onCreate(). Work arrives only through start intents
 * carrying a book as JSON. Both SparseArrays are changed from the main thread: in onStartCommand,
 * in the receiver and in each job's Main-context block.
 */
@AndroidEntryPoint
class DownloadManager : Hilt_DownloadManager() {

    /**
     * Stores per-book progress, the downloaded path and status codes; it and prefUtils are also
     * passed to the Book helpers that resolve file locations.
     */
    @Inject lateinit var booksManager: ProgressSyncManager
    /**
     * Supplies the subscription check, the optional auth token header and, with prefUtils, the
     * per-book key and signature.
     */
    @Inject lateinit var user: User
    @Inject lateinit var cache: LocalCollection
    /**
     * Performs the image downloads. On Android 7.1 and older it also lends its SSL socket factory
     * to the book connection.
     */
    @Inject lateinit var okHttpClient: OkHttpClient
    @Inject lateinit var apiInterface: ApiInterface
    @Inject lateinit var prefUtils: PreferenceStore

    /**
     * Owns every download job. SupervisorJob keeps one failing download from cancelling the
     * others, and cancelling the scope in onDestroy stops all of them.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Only used as the context for runBlocking in the download loop, so progress broadcasts are
     * sent on the main thread while the IO thread waits.
     */
    private val mainScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * A key is present while that book's download is running. An empty array is what lets
     * finishJob stop the service.
     */
    val downloadJobs: SparseArray<Job> = SparseArray()
    /**
     * Only read to build the notification text and number. A book is added before startForeground
     * so that its title is included.
     */
    private val downloadBooks: SparseArray<Book> = SparseArray()
    /**
     * Created on first use. It is acquired when a download starts and released when the last job
     * ends or the service is destroyed.
     */
    private val wifiLock: WifiManager.WifiLock by lazy {
        val wm = getSystemService(WIFI_SERVICE) as WifiManager
        wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "DOWNLOAD_WIFI_LOCK")
    }

    /**
     * Registered with the local broadcast manager for dlmgr.cancel only. A cancel without a book
     * id reads -1, finds no job and does nothing.
     */
    private val cancelReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "dlmgr.cancel" -> {
                    val bookId = intent.getIntExtra("dlmgr.bookid", -1)
                    val job = downloadJobs[bookId]
                    if (job != null && !job.isCancelled) {
                        finishJob(job)
                    }
                }
                else -> stopSelf()
            }
        }
    }

    /**
     * Binding is refused by returning null, so the service can only be started.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        val intentFilter = IntentFilter()
        intentFilter.addAction("dlmgr.cancel")
        // Paired with the unregister in onDestroy, so cancels are received only while the service
        // exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, intentFilter)
    }

    override fun onDestroy() {
        // Release Wifi lock, if necessary
        if (wifiLock.isHeld) wifiLock.release()

        // Stop service in the foreground
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // STOP_FOREGROUND_REMOVE also removes the notification; on older releases
            // stopForeground(true) has the same effect.
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(true)
        }

        // Unregister cancel receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver)

        // Cancel running jobs
        for (i in 0 until downloadJobs.size()) {
            val key: Int = downloadJobs.keyAt(i)
            val value = downloadJobs[key]
            if (value.isActive) {
                value.cancel()
            }
        }
        // Cleared without going through finishJob, so booksManager is not told about downloads
        // that are cut off here.
        downloadJobs.clear()
        downloadBooks.clear()

        // Stop coroutine scopes
        if (mainScope.isActive) mainScope.cancel()
        // Cancelling the IO scope also cancels any job that is a child of it, including one not
        // caught by the loop above.
        if (coroutineScope.isActive) coroutineScope.cancel()

        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The base Service result is returned on every path. A null intent, as delivered on a
        // sticky restart, is ignored.
        val result = super.onStartCommand(intent, flags, startId)
        if (intent == null) return result

        val bookJson = intent.getStringExtra("dlmgr.book") ?: return result
        // A missing extra and JSON that fromJson2 rejects both leave the service untouched.
        val book = Book.fromJson2(bookJson) ?: return result
        val bookId = book.id

        // Only dlmgr.download is handled. Other actions that carry a valid book do nothing.
        if ("dlmgr.download" == intent.action) {
            // Check if download is already running
            val job = downloadJobs[bookId]
            // No job means a new download. A request for a book whose job is still running acts as
            // a toggle and stops it through finishJob.
            if (job == null) {
                // Add book to be downloaded
                downloadBooks.put(book.id, book)

                // Start service in the foreground
                val notification = buildNotification()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Android 10 and later the foreground service type is passed explicitly as
                    // data sync.
                    startForeground(3, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                } else {
                    startForeground(3, notification)
                }

                // Acquire Wifi lock, if necessary
                if (!wifiLock.isHeld) wifiLock.acquire()

                // Start the downloading task in the background
                val coroutineJob = coroutineScope.launch {
                    // Chapters, images and the cache move run only after the book file was fully
                    // written. A failed book skips them but still broadcasts below.
                    val completion = downloadBook(book)
                    if (completion.success) {
                        downloadChapters(book)
                        downloadImages(book)
                        // The downloads list (my books, its cache file) takes the finished book.
                        cache.moveToEnd(book)
                    }
                    // Captured before switching to Main because withContext runs its block under a
                    // different Job. The launched job is the one stored in downloadJobs and
                    // matched in finishJob.
                    val ownJob = coroutineContext[Job]
                    withContext(Dispatchers.Main) {
                        // The action embeds the book id, so only listeners registered for this
                        // book receive it.
                        val finishedIntent = Intent(IntentActions.getFinishedAction(book.id))
                        finishedIntent.putExtra("dlmgr.bookid", book.id)
                        // The player screen tells a finished download from a failed one by this.
                        finishedIntent.putExtra("dlmgr.dlst", completion.success)
                        LocalBroadcastManager.getInstance(this@DownloadManager).sendBroadcast(finishedIntent)
                        // Passing success keeps a completed book from being marked stopped. The
                        // job is still active here, so finishJob cancels it, and this is the last
                        // step of the job.
                        if (ownJob != null) finishJob(ownJob, completion.success)
                    }
                }

                // Remember the operation job
                downloadJobs.put(book.id, coroutineJob)
                return result
            } else if (!job.isCancelled) {
                // Job is already running
                finishJob(job)
            }
        }

        return result
    }

    override fun onTimeout(startId: Int) {
        super.onTimeout(startId)
        // Called when the foreground service has run past its allowed time. stopSelf(startId)
        // stops the service unless a newer start request has arrived since.
        stopSelf(startId)
    }

    /**
     * Returns progress, success and a no-space flag, in that order. A missing format, format type
     * or URL returns zero progress and failure without touching the file.
     */
    suspend fun downloadBook(sourceBook: Book): DownloadCompletion {
        val format = sourceBook.getPreferredFormat()
        if (format == null) {
            FirebaseCrashlytics.getInstance().recordException(
                RuntimeException("Missing primary format: ${sourceBook.id}")
            )
            return DownloadCompletion(0, false, false)
        }
        val destFile = sourceBook.getFormatFile(format, this, booksManager, prefUtils)
        val formatType = format.type
        if (formatType == null) {
            FirebaseCrashlytics.getInstance().recordException(
                RuntimeException("Missing format type: ${sourceBook.id}")
            )
            return DownloadCompletion(0, false, false)
        }

        // Get book download url
        val mediaUrlResponse: MediaUrlResponse? =
            apiInterface.getDownloadUrl(sourceBook.id, formatType.abbr).getOrNull()
        // A failed request and a missing URL both give null here, and neither is reported to
        // Crashlytics.
        val downloadUrl = mediaUrlResponse?.url

        if (downloadUrl.isNullOrEmpty()) {
            return DownloadCompletion(0, false, false)
        }

        // The whole blocking transfer runs inside this block on the IO thread. The finally resumes
        // the continuation once with the collected values, so an exception still yields a result.
        return suspendCancellableCoroutine<DownloadCompletion> { continuation ->
            val fileExists = destFile.exists()
            var urlConnection: HttpURLConnection? = null
            var raf: RandomAccessFile? = null
            var inputStream: BufferedInputStream? = null
            var progress = 0
            var success = false
            var noSpace = false

            // Each close is attempted separately, so one failing close does not skip the others.
            // It runs only from the finally.
            val closeStreams = {
                runCatching { inputStream?.close() }
                urlConnection?.disconnect()
                runCatching { raf?.close() }
            }

            try {
                // raf always holds the current handle, including a reopened one, so closeStreams
                // closes the right file.
                var output = RandomAccessFile(destFile, "rw")
                raf = output

                // Read the header of a partially downloaded file
                var header: SessionToken? = null
                var offset = 0L
                var resume = false
                if (fileExists) {
                    // If the first read returns -1 (an empty file), the download counts as new.
                    // Otherwise the first 52 bytes are parsed as the saved header, and the resume
                    // offset is the file length minus 100; for example, a 4,196-byte file resumes
                    // at 4,096.
                    val headerBytes = ByteArray(52)
                    if (output.read(headerBytes, 0, 52) != -1) {
                        header = SessionToken.parse(headerBytes)
                        offset = output.length() - 100
                        resume = true
                    }
                }

                // Uses the catalogue size, not the server length. For example, a format.size of
                // 10,000,000 with offset 4,096 needs 9,995,904 free bytes. Free space is checked
                // first, so a full disk reports noSpace even for a nearly complete file.
                val remaining = format.size - offset
                if (destFile.freeSpace < remaining) {
                    noSpace = true
                } else if (remaining == 0L) {
                    progress = 100
                    success = true
                } else if (user.isSubscribed() || sourceBook.isFree()) {
                    val connection = FirebasePerfUrlConnection.instrument(
                        URL(downloadUrl).openConnection()
                    ) as HttpURLConnection
                    urlConnection = connection
                    // These identification and feature headers are sent with every book request.
                    // The auth token is added only when the user has one.
                    connection.setRequestProperty("X-CLIENT-IDENTIFIER", "mirelia_unlim_android")
                    connection.setRequestProperty("X-APPSFLYER-UID", SubscriptionUtils.token)
                    connection.setRequestProperty("User-Agent", SubscriptionUtils.userAgent)
                    connection.setRequestProperty(
                        "X-FEATURES",
                        "F_SHARD,FREE_BOOKS,V2_CATALOG,JWT_AUTH,SUB_ONEDAY,SHOW_UNPUBLISHED,-DESC_AGE"
                    )

                    // On Android 7.1 and older the book request uses the same SSL socket factory
                    // as the OkHttp client.
                    if (connection is HttpsURLConnection && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        connection.sslSocketFactory = okHttpClient.sslSocketFactory
                    }
                    val token = user.accessToken
                    if (token != null) connection.setRequestProperty("X-AUTH-TOKEN", token)

                    // Resume download if possible
                    if (resume) {
                        // An open-ended range from the resume offset; for example, offset 4,096
                        // gives "bytes=4096-".
                        val headerRange = String.format(Locale.US, "bytes=%d-", offset)
                        connection.addRequestProperty("Range", headerRange)
                    }

                    // Reading the stream sends the request. HttpURLConnection throws here for
                    // error status codes, which ends in the generic catch.
                    val stream: InputStream = connection.inputStream
                    val input = BufferedInputStream(stream)
                    inputStream = input
                    val data = ByteArray(4096)
                    val encrypted = ByteArray(4096)
                    val length = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        connection.contentLengthLong
                    } else {
                        connection.contentLength.toLong()
                    }
                    // The reported length covers only the requested range, so offset is added
                    // back. An unknown length (-1) falls back to the catalogue size. For example,
                    // 9,995,904 returned after offset 4,096 gives 10,000,000.
                    val fileSize: Long = if (length == -1L) format.size else length + offset
                    val lastModified = connection.lastModified
                    var eTag = connection.getHeaderField("ETag")

                    // A missing ETag is replaced by a fixed value and quotes are stripped. The
                    // value written into a new header and the one compared on resume are therefore
                    // formed the same way.
                    if (TextUtils.isEmpty(eTag)) {
                        eTag = "57f1ed2f-3083900"
                    } else {
                        eTag = eTag.replace("\"", "")
                    }

                    // Header magic depends on the format type
                    val magic = when (formatType.ordinal) {
                        0 -> 170706246617784253L
                        1 -> 5648473614539621551L
                        2 -> 2332778754806927298L
                        3 -> 8530420535871844662L
                        else -> throw NoWhenBranchMatchedException()
                    }

                    // Continue the existing file only if it belongs to the same remote file
                    val canResume = resume && header != null &&
                        header.matches(fileSize, lastModified, magic, eTag)
                    val nonce: Long
                    if (canResume && header != null) {
                        // The resumed part reuses the saved nonce so the cipher continues the same
                        // stream. Writing starts at the current end of the file.
                        nonce = header.getSecondValue()
                        output.seek(output.length())
                    } else {
                        // For a fresh start the handle is closed before the file is deleted, and
                        // deleteDownloadedFiles runs while no handle is open. The file is reopened
                        // only afterwards.
                        var reopen = false
                        if (destFile.exists()) {
                            output.close()
                            destFile.delete()
                            reopen = true
                        }
                        sourceBook.deleteDownloadedFiles(this, booksManager, prefUtils)
                        // The reopened file is empty, so if the resume mismatch below throws, the
                        // next attempt reads -1 and starts as new.
                        if (reopen) {
                            output = RandomAccessFile(destFile, "rw")
                            raf = output
                        }
                        // Only the tail was requested, so the old file cannot be rebuilt here;
                        // the next download starts from the beginning.
                        if (resume) throw IOException("Remote file changed since the partial download")

                        // A new random nonce for each fresh download. It is stored in the header
                        // so a later resume can reuse it.
                        nonce = SecureRandom().nextLong()
                        val mSession = SessionToken()
                        mSession.setFirstValue(magic)
                        mSession.setSecondValue(nonce)
                        mSession.setPayload(eTag)
                        mSession.setFourthValue(lastModified)
                        mSession.setThirdValue(fileSize)
                        // The serialized header is written first, then the crypt output made with
                        // the book key and signature. The encrypted content follows directly after
                        // both.
                        val header = mSession.serialize()
                        output.write(header)
                        val bookKey = SubscriptionUtils.getBookKey(sourceBook.id, prefUtils, user)
                        output.write(
                            mSession.crypt(
                                bookKey,
                                SubscriptionUtils.getBookSignature(sourceBook.id, prefUtils, user),
                                true
                            )
                        )
                    }

                    // Downloaded data is stored encrypted
                    val cipher = ChunkCipher(
                        1,
                        SubscriptionUtils.getBookKey(sourceBook.id, prefUtils, user),
                        nonce,
                        offset
                    )
                    // Starts at offset so that progress includes the part already on disk.
                    var total: Long = offset
                    var chunks = 0
                    while (true) {
                        val count = input.read(data)
                        if (count == -1) break

                        // The encrypted output has the same length as the input, so count bytes
                        // read give count bytes written.
                        cipher.update(data, 0, count, encrypted, 0)
                        output.write(encrypted, 0, count)
                        total += count.toLong()
                        chunks++
                        progress = ((total.toDouble() / fileSize) * 100).toInt()
                        // Progress is stored and broadcast only every 30 reads, which is at most
                        // 122,880 bytes of data per report.
                        if (chunks < 30) continue

                        // Report download progress every 30 chunks
                        booksManager.updateProgress(sourceBook.id, progress)
                        // runBlocking on the main-scope context makes this IO thread wait until
                        // the broadcast has been sent on the main thread.
                        runBlocking(mainScope.coroutineContext) {
                            broadcastProgress(progress, sourceBook.id)
                        }
                        // Cancellation is noticed only at these checkpoints. Between them the loop
                        // keeps reading until the end of the stream.
                        if (continuation.isCancelled) break
                        chunks = 0
                    }

                    // Success means the end of the stream was reached and the continuation was not
                    // cancelled.
                    success = !continuation.isCancelled
                    if (success) {
                        progress = 100
                        // Recording the path marks the book as downloaded. The final 100 is
                        // broadcast even if the last partial batch of reads was never reported.
                        booksManager.setDownloadedPath(sourceBook.id, destFile.absolutePath)
                        booksManager.updateProgress(sourceBook.id, progress)
                        runBlocking(mainScope.coroutineContext) {
                            broadcastProgress(progress, sourceBook.id)
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Handle cancellation
                Logger2.logWarning(this, "Download cancelled: $e")
                success = false
            } catch (e: Exception) {
                // Any I/O, HTTP, header or cipher failure lands here. The partial file stays on
                // disk for a later resume.
                Logger2.logSevere(this, "Failed to download book: $e")
                success = false
            } finally {
                closeStreams()
                // The continuation is resumed once from here with whatever progress and flags were
                // reached.
                continuation.resume(DownloadCompletion(progress, success, noSpace))
            }
        }
    }

    /**
     * Runs only for non-EPUB formats. It writes the chapter list as JSON to the book's chapters
     * file. A failed request gives null, which Gson writes as the text "null".
     */
    private suspend fun downloadChapters(book: Book) {
        // Check format type
        val targetFormatType = book.getPreferredFormat()?.type
        if (targetFormatType == null || targetFormatType == Book.DownloadableFormat.Type.EPUB) return

        try {
            val chaptersList: ChaptersListResponse? = apiInterface.getBookChapters(book.id).getOrNull()
            val file = book.getChaptersFile(this, booksManager, prefUtils)
            withContext(Dispatchers.IO) {
                file.writeText(Gson().toJson(chaptersList))
            }
        } catch (e: IOException) {
            Logger2.logWarning(this, "Failed to download chapters: $e")
        }
    }

    /**
     * Maps up to three images (small square, large square, card) to their target files. If two
     * types resolve to equal Image objects, the later file replaces the earlier one. The images
     * are then fetched one at a time, each suspending until its OkHttp callback reports.
     */
    private suspend fun downloadImages(book: Book) {
        // Select images to download
        val images = mutableMapOf<Image, File>()

        val smallSquareImage = ImageSelector.findImage(book.images, ImageType.SmallSquare)
        if (smallSquareImage != null) {
            images[smallSquareImage] = book.getCoverFile(this, booksManager, prefUtils)
        }
        val largeSquareImage = ImageSelector.findImage(book.images, ImageType.LargeSquare)
        if (largeSquareImage != null) {
            images[largeSquareImage] = book.getNcoverFile(this, booksManager, prefUtils)
        }
        val cardImage = ImageSelector.findImage(book.images, ImageType.Card)
        if (cardImage != null) {
            images[cardImage] = book.getCardFile(this, booksManager, prefUtils)
        }

        for ((image, file) in images) {
            // Images without a URL are skipped.
            val url = image.url ?: continue
            // The result is discarded. A failed image neither stops the others nor changes the
            // book's success.
            suspendCancellableCoroutine<ImageDownloadResult> { continuation ->
                try {
                    val request = Request.Builder().url(url).build()

                    val call = okHttpClient.newCall(request)
                    FirebasePerfOkHttpClient.enqueue(call, object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            // The isActive check keeps a continuation that is already cancelled
                            // from being resumed.
                            if (continuation.isActive) continuation.resume(ImageDownloadResult.FAILED)
                        }

                        override fun onResponse(call: Call, httpResponse: Response) {
                            var imageResult = ImageDownloadResult.FAILED
                            try {
                                if (httpResponse.isSuccessful) {
                                    // A missing body or an unsuccessful status leaves the result
                                    // FAILED. A successful response overwrites the target file.
                                    httpResponse.body?.byteStream()?.use { input ->
                                        file.outputStream().use { input.copyTo(it) }
                                        imageResult = ImageDownloadResult.SUCCESS
                                    }
                                }
                            } finally {
                                // The response is closed before resuming, and an exception during
                                // the copy still resumes with FAILED.
                                httpResponse.close()
                                if (continuation.isActive) continuation.resume(imageResult)
                            }
                        }
                    })
                } catch (e: IOException) {
                    // Catches an IOException thrown while setting up the call. Later errors arrive
                    // through the callbacks.
                    Logger2.logWarning(this, "Failed to download images: $e")
                    continuation.resume(ImageDownloadResult.FAILED)
                }
            }
        }
    }

    private fun broadcastProgress(progress: Int, bookId: Int) {
        // Receivers register for one book's action and read the book id and progress extras.
        val progressAction = IntentActions.getProgressAction(bookId)
        val intent = Intent(progressAction)
        intent.putExtra("dlmgr.bookid", bookId)
        intent.putExtra("dlmgr.progress", progress)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Returns true when this call stopped the service. A job no longer in downloadJobs is still
     * cancelled but updates no book, so a second call for the same job changes the status only
     * once.
     */
    fun finishJob(job: Job, completed: Boolean = false): Boolean {
        // Find book ID
        val idx = downloadJobs.indexOfValue(job)
        val bookId = if (idx >= 0) downloadJobs.keyAt(idx) else null

        // Cancel job (if is running)
        if (job.isActive) job.cancel()
        if (bookId != null) {
            // Remove completed download job
            downloadJobs.remove(bookId)
            downloadBooks.remove(bookId)
            // A completed download keeps its "downloaded" state; any other end is "stopped".
            if (!completed) booksManager.update(bookId, 3)
        }

        // Checked even when no book was found, so a call made with nothing running still stops the
        // service.
        if (downloadJobs.size() == 0) {
            // Release Wifi lock, if necessary
            if (wifiLock.isHeld) wifiLock.release()

            // Stop service in the foreground
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_REMOVE)
            } else {
                stopForeground(true)
            }

            // Stop service
            stopSelf()
            return true
        }
        return false
    }

    /**
     * Both branches list the titles of the books being downloaded, separated by commas, with their
     * count as the badge number. An untitled book adds an empty entry.
     */
    fun buildNotification(): Notification {
        // Pending intent to open main activity
        val mainIntent = Intent(applicationContext, MainActivity::class.java)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses and updates one PendingIntent on each
        // build. FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Initialize notification builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8+ the notification needs its channel.
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists only updates its name, so calling this on
            // every build has no further effect.
            notificationManager.createNotificationChannel(
                NotificationChannel("downloads_channel", getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW)
            )
            val builder = Notification.Builder(this, "downloads_channel")
            builder.setSmallIcon(R.drawable.ic_stat_icon)
            builder.setContentTitle(getString(R.string.downloading))
            builder.setContentText(downloadBooks.valueIterator().asSequence().joinToString(", ") { it.title.orEmpty() })
            builder.setContentIntent(pendingIntent)
            builder.setNumber(downloadBooks.size())
            builder.setVisibility(Notification.VISIBILITY_PUBLIC)
            builder.setCategory(Notification.CATEGORY_PROGRESS)
            return builder.build()
        }

        // Below Android 8 the channel id is ignored, so sound, priority and visibility are set on
        // the notification itself.
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(this, "downloads_channel")
        builder.setSmallIcon(R.drawable.ic_stat_icon)
        builder.setContentTitle(getString(R.string.downloading))
        builder.setContentText(downloadBooks.valueIterator().asSequence().joinToString(", ") { it.title.orEmpty() })
        builder.setContentIntent(pendingIntent)
        builder.setNumber(downloadBooks.size())
        builder.setSound(null)
        builder.setVisibility(Notification.VISIBILITY_PUBLIC)
        builder.setCategory(Notification.CATEGORY_PROGRESS)
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        return builder.build()
    }

    /**
     * The id is appended directly; for example, book 42 gives "dlmgr.finished42" and
     * "dlmgr.dlprgrsch42".
     */
    companion object IntentActions {
        fun getFinishedAction(bookId: Int) = "dlmgr.finished$bookId"

        fun getProgressAction(bookId: Int) = "dlmgr.dlprgrsch$bookId"
    }

}
