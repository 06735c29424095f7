/*
 * Listens for download broadcasts about the fragment's current book and compares each action with
 * the per-book progress and finished actions from DownloadManager. Broadcasts for other books, or
 * arriving while the fragment has no book, are ignored.
 */
package app.book

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.billing.ContentType as ProductType
import com.zenvivex.mirelia.infrastructure.downloads.DownloadManager
import com.zenvivex.mirelia.ui.widgets.LoadingIndicator

class DownloadReceiver(val fragment: BookFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action: String? = intent.getAction()
        val book = fragment.book ?: return
        val bookId = book.id

        // A missing progress extra reports 0.
        if (DownloadManager.getProgressAction(bookId) == action) {
            val progress = intent.getIntExtra("dlmgr.progress", 0)
            val loadingIndicator: LoadingIndicator? = fragment.loadingIndicator
            loadingIndicator?.setProgress(progress)
        } else if (DownloadManager.getFinishedAction(bookId) == action) {
            fragment.updateButtonState()
            // The finished action always refreshes the button. It opens the book only for an ebook
            // that is now on disk and whose download the fragment marked as pending.
            if (book.catalogType == ProductType.EBOOKS &&
                book.isDownloaded(context, fragment.booksManager, fragment.prefUtils) &&
                fragment.pendingDownload) {
                fragment.openBook()
            }
        }
    }
}
