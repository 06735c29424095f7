/*
 * Runs the final stage of one book's download inside the DownloadManager service. It marks the
 * book with status 1, then fetches images, chapters and the book itself in that order, and turns
 * the outcome into a stored status code. It then passes an intent holding the result to onFinish
 * on the main scope. Finally it either stops the service or posts its notification again,
 * depending on how many jobs remain.
 */
package com.zenvivex.mirelia.infrastructure.downloads

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import com.zenvivex.mirelia.infrastructure.models.Book
import kotlinx.coroutines.withContext

suspend fun DownloadManager.downloadCompletionTask(book: Book) {
    // Status 1 is written first; the branch below always overwrites it with 2, 3 or 0.
    booksManager.setDownloadStatus(book.id, 1)
    downloadImages(book)

    downloadChapters(book)

    // downloadBook returns a triple: whether the book fully finished, a flag passed on to
    // onFinish, and a progress count that decides the partial status.
    val pair = downloadBook(book)
    val downloaded = pair.first
    val directCall = pair.second
    val status1 = pair.third
    // The book leaves both tracking collections before the job count is checked below, so this job
    // no longer keeps the service running.
    threadJobs.remove(book.id)
    activeBooks.remove(book.id)
    // Status 2 when complete, 3 when partly downloaded, 0 otherwise
    if (downloaded) {
        booksManager.setDownloadStatus(book.id, 2)
        downloadedBooksDataSource.moveToEnd(book)
    } else if (status1 > 0) {
        booksManager.setDownloadStatus(book.id, 3)
    } else {
        booksManager.setDownloadStatus(book.id, 0)
    }
    val intentAction = DownloadManager.getFinishedAction(book.id)
    val intent = Intent(intentAction)
    intent.putExtra("dlmgr.bookid", book.id)
    intent.putExtra("dlmgr.dlst", downloaded)
    intent.putExtra("dlmgr.progress", status1)
    // onFinish runs on the main scope's context, and this call suspends until it returns.
    withContext(mainScope.coroutineContext) {
        onFinish(intent, directCall)
    }
    // With no jobs left, the Wi-Fi lock is released and the foreground service stops itself;
    // otherwise notification id 3 is posted again from buildNotification.
    when (threadJobs.size()) {
        0 -> {
            // Releasing a WifiLock that is not held can throw, so the release is guarded.
            if (wifiLock.isHeld) {
                wifiLock.release()
            }
            if (Build.VERSION.SDK_INT >= 24) {
                stopForeground(Service.STOP_FOREGROUND_REMOVE)
            } else {
                // Pre Android N way
                @Suppress("DEPRECATION")
                stopForeground(true)
            }
            stopSelf()
        }
        else -> {
            val notificationManager: NotificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(3, buildNotification())
        }
    }
}
